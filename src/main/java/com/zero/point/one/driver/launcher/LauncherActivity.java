package com.zero.point.one.driver.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.SPUtils;
import com.zero.point.one.driver.main.HomeActivity;

/**
 * The start: the guide on the first run, the home screen after it.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean first = SPUtils.getInstance().getBoolean("is_first", true);
        startActivity(new Intent(this, first ? GuideActivity.class : HomeActivity.class));
        finish();
    }
}
