package com.zero.point.one.driver.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.point.one.driver.R;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Puts the screen's layout under a shared title bar, which stays hidden until a title is set.
 */
public abstract class BaseActivity extends SupportActivity {

    private View mTitleBar;
    private TextView mTitle;
    private View mBack;
    private ViewGroup mContent;

    /** A layout id or a View. */
    public abstract Object setLayout();

    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_title_bar);
        mTitleBar = findViewById(R.id.base_title_bar);
        mTitle = findViewById(R.id.base_title);
        mBack = findViewById(R.id.base_back);
        mContent = findViewById(R.id.base_content);
        final Object layout = setLayout();
        if (layout instanceof Integer) {
            getLayoutInflater().inflate((Integer) layout, mContent, true);
        } else if (layout instanceof View) {
            mContent.addView((View) layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            throw new ClassCastException("setLayout() must return a layout id or a View");
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        initViews(savedInstanceState);
    }

    public void setToolbarTitle(String title) {
        mTitle.setText(title);
        mTitleBar.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // A screen whose own layout has an img_back keeps that one arrow; the bar then shows only the title.
        final boolean ownBack = mContent.findViewById(R.id.img_back) != null;
        mBack.setVisibility(hasBackButton() && !ownBack ? View.VISIBLE : View.GONE);
    }

    protected boolean hasBackButton() {
        return true;
    }

    /** The title bar's back arrow. */
    public void back() {
        onBackPressedSupport();
    }
}
