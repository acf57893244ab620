/*
 * Shows an information-management menu with a back row and three entries. Each entry starts a
 * separate activity: profile editing, the user's applications, or unbinding. No extras are passed
 * and no result is expected.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvilix.mybus.R;

public class XinXiglActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private RelativeLayout rl_xxxg;
	private RelativeLayout rl_wdsq;
	private RelativeLayout rl_sjjb;
	private Context context;

	/**
	 * initView runs before setListener so the rows exist when their listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xin_xigl);
		initView();
		setListener();
		tv_title3.setText("信息管理");
	}
	private void initView() {
		context=this;
		ll_back3=(LinearLayout) findViewById(R.id.ll_back3);
		tv_title3=(TextView) findViewById(R.id.tv_title3);
		rl_xxxg=(RelativeLayout) findViewById(R.id.rl_xxxg);
		rl_wdsq=(RelativeLayout) findViewById(R.id.rl_wdsq);
		rl_sjjb=(RelativeLayout) findViewById(R.id.rl_sjjb);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		rl_xxxg.setOnClickListener(this);
		rl_wdsq.setOnClickListener(this);
		rl_sjjb.setOnClickListener(this);
	}
	/**
	 * Each row opens its screen on top of this one. Only the back row finishes this activity, so
	 * returning from any opened screen lands back on this menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		case R.id.rl_xxxg:
			Intent intentXx=new Intent(context,XinXiXiuGaiActivity.class);
			startActivity(intentXx);
			break;
		case R.id.rl_wdsq:
			Intent intentSq=new Intent(context,MyApplyActivity.class);
			startActivity(intentSq);
			break;
		case R.id.rl_sjjb:
			Intent intentJb=new Intent(context,UnbundlingActivity.class);
			startActivity(intentJb);
			break;
		default:
			break;
		}
	}

	
	

}
