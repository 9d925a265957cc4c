/*
 * Stand-in for FlycoDialog's ActionSheetDialog (com.flyco.dialog), which no registry serves: a
 * dialog at the bottom of the screen with a list of items and a cancel button.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {
    private final TextView title;
    private final TextView cancel;
    private final ArrayAdapter<String> adapter;
    private int itemTextColor = 0xFF44A2FF;
    private OnOperItemClickL onOperItemClickL;

    // animateView is the screen's view the library animated behind the sheet; it is not needed here.
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(rounded(5 * density));
        title = new TextView(context);
        title.setText("提示");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF8F8F8F);
        title.setPadding(pad, pad, pad, pad);
        sheet.addView(title);
        ListView list = new ListView(context);
        final int itemHeight = (int) (48 * density);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setMinHeight(itemHeight);
                view.setTextColor(itemTextColor);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        sheet.addView(list);
        root.addView(sheet);
        cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(0xFF44A2FF);
        cancel.setTextSize(17);
        cancel.setBackground(rounded(5 * density));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        cancelParams.topMargin = pad;
        root.addView(cancel, cancelParams);
        setContentView(root);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        title.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionSheetDialog cancelText(int color) {
        cancel.setTextColor(color);
        return this;
    }

    public ActionSheetDialog itemTextColor(int color) {
        itemTextColor = color;
        adapter.notifyDataSetChanged();
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    private static GradientDrawable rounded(float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radius);
        return background;
    }
}
