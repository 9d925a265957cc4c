/*
 * Confirmation screen opened after a report or complaint succeeds; it sets the toolbar title and
 * closes itself when the confirm button is tapped.
 */
package com.zero.point.one.driver.main.discover;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;

/**
 * 举报成功
 */

public class ReportSuccessActivity extends TRActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Object setLayout() {
		return R.layout.activity_report_success;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The report title is shown even when this screen follows a comment complaint.
		setToolbarTitle("举报");
		AppCompatButton button = findViewById(R.id.btn_confirm_repost_success);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
