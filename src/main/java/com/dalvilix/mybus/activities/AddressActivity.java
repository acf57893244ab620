/*
 * Shows an address-picking screen. On creation it sets the title, looks up an input field and a
 * list, and registers a click handler only on the back row, which closes the screen.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;

/**
 * 地址
 * 
 */
public class AddressActivity extends Activity implements OnClickListener {

	private LinearLayout ll_back3;
	private TextView tv_title3;
	private EditText et_address;
	private ListView listView;

	/**
	 * The activity itself, assigned in initView before any other use.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		// initView has to come before setListener and the title text, because both use the views
		// it looks up.
		initView();
		setListener();
		tv_title3.setText("选择地址");
	}

	private void initView() {
		context = AddressActivity.this;
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		et_address = (EditText) findViewById(R.id.et_address);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back row has this listener, so any other id does nothing.
		switch (view.getId()) {
		case R.id.ll_back3:
			finish();
			break;

		default:
			break;
		}
	}
}
