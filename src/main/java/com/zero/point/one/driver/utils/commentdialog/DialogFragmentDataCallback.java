package com.zero.point.one.driver.utils.commentdialog;

/**
 * Implemented by the activity that shows a CommentDialogFragment.
 */
public interface DialogFragmentDataCallback {

    String getCommentText();

    void setCommentText(String commentText);

    void sendCommentText(String commentText);
}
