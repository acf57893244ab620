/*
 * Shows the splash layout without a title bar, then after SHOW_TIME opens SuperMainActivity and
 * finishes itself so Back does not return here.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dalvilix.mybus.R;

/**
 * 启动页：显示片刻后进入主界面
 */
public class SplashActivity extends Activity {
	/** 显示的时间(毫秒) */
	private static final int SHOW_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// Handler created on the main thread in onCreate, so the runnable runs on the UI thread
		// 2000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, SuperMainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}
}
