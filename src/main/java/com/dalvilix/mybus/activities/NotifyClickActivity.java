package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.dalvilix.mybus.R;

public class NotifyClickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_click);
		// Shows whatever text the notification put in the "str" extra; a missing extra leaves the
		// view empty.
		String str = getIntent().getStringExtra("str");
		TextView tv = (TextView) findViewById(R.id.tv_str);
		tv.setText(str);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notify_click, menu);
		return true;
	}

}
