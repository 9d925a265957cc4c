/*
 * Shows a bottom-anchored dialog with one text field and a send button, and uses the host activity
 * as both the draft store and the receiver of sent text. onCreateDialog reads the hint from the
 * "hintText" argument and the draft from the activity. A watcher keeps send enabled only for
 * non-blank text, and onDismiss writes whatever the field holds back as the next draft. Sending
 * trims the text, empties the field, hands the text over and dismisses, so the stored draft
 * becomes empty.
 */
package com.zero.point.one.driver.utils.commentdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zero.point.one.driver.R;

/**
 * A bottom input bar for a comment. The host activity must implement DialogFragmentDataCallback:
 * it gets the text on send and keeps the draft while the dialog is closed.
 */
public class CommentDialogFragment extends DialogFragment {

    private EditText commentEdit;
    private Button sendButton;

    public CommentDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_comment);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Opens the keyboard together with the dialog, so typing can start at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        commentEdit = dialog.findViewById(R.id.et_comment_dialog);
        sendButton = dialog.findViewById(R.id.btn_send_comment_dialog);
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString("hintText"))) {
            commentEdit.setHint(args.getString("hintText"));
        }
        DialogFragmentDataCallback callback = callback();
        // The draft is restored before the watcher is attached, so the watcher does not fire for
        // it.
        if (callback != null && !TextUtils.isEmpty(callback.getCommentText())) {
            commentEdit.setText(callback.getCommentText());
            // Places the cursor after the restored text instead of at the start.
            commentEdit.setSelection(commentEdit.getText().length());
        }
        // Sets the first enabled state by hand, because the watcher only reacts to later edits;
        // for example, a restored draft "hi" starts with send enabled.
        updateSendButton();
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  ok " is sent as "ok" and input of only whitespace sends nothing.
                String text = commentEdit.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                DialogFragmentDataCallback callback = callback();
                // Cleared first, so that dismissing stores no draft of a sent comment.
                commentEdit.setText("");
                if (callback != null) {
                    callback.sendCommentText(text);
                }
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogFragmentDataCallback callback = callback();
        // commentEdit is still null if the dialog's views were never looked up.
        if (callback != null && commentEdit != null) {
            // The draft is kept untrimmed, exactly as typed.
            callback.setCommentText(commentEdit.getText().toString());
        }
        super.onDismiss(dialog);
    }

    private void updateSendButton() {
        // Enabled only if something remains after trimming: "   " disables it, " a" enables it.
        sendButton.setEnabled(commentEdit.getText().toString().trim().length() > 0);
    }

    private DialogFragmentDataCallback callback() {
        // Null when the fragment is detached or the activity does not implement the callback;
        // every caller checks for this.
        return getActivity() instanceof DialogFragmentDataCallback ? (DialogFragmentDataCallback) getActivity() : null;
    }
}
