/*
 * Shows one recharge record. onCreate reads the record id from the launching Intent and binds the
 * views, then natework posts that id to the recharge-details endpoint. The asynchronous callback
 * shows a progress dialog when it starts, fills five text views from the response's "db" object on
 * success, and reports failures by toast. The back row finishes the activity.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class RechargeDetailsActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private TextView tv_gl,tv_czq,tv_czh,tv_time,tv_type;
	private Context context;

	private DialogTools dialogTools;
	/**
	 * Record id, sent as the "id" body parameter; onCreate replaces this default with the Intent
	 * extra, which is null when the launcher set no "id" extra.
	 */
	private String id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_details);
		
		// Must run before natework below, since the request reads this field when it is built.
		id = getIntent().getStringExtra("id");
		
		initView();
		setListener();
		
		tv_title3.setText("充值详情");
		// Runs once per creation and there is no refresh, so the views show only the values from
		// this one request.
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		
		ll_back3 = (LinearLayout)findViewById(R.id.ll_back3);
		tv_title3 = (TextView)findViewById(R.id.tv_title3);
		tv_gl = (TextView)findViewById(R.id.tv_gl);
		tv_czq = (TextView)findViewById(R.id.tv_czq);
		tv_czh = (TextView)findViewById(R.id.tv_czh);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_type = (TextView)findViewById(R.id.tv_type);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	private void natework() {
		// With no network the request is skipped and the text views keep their layout contents.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			
			String url = URLUtil.RechargeDetails();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			
			http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo != null){
						try {
							JSONObject oJsonObject = JSON.parseObject(responseInfo.result);
							// getBoolean returns a boxed Boolean; if "success" is absent, unboxing
							// null throws and control lands in the catch below with the generic
							// error toast.
							if(oJsonObject.getBoolean("success")){
								JSONObject jsonObject = oJsonObject.getJSONObject("db");
								// Keys map to views crosswise: km_value goes to tv_gl, km_left to
								// tv_czh and rechargebefore_km to tv_czq, so a change to either
								// the server keys or the layout ids needs this mapping updated.
								tv_gl.setText(jsonObject.getString("km_value"));
								tv_czh.setText(jsonObject.getString("km_left"));
								tv_czq.setText(jsonObject.getString("rechargebefore_km"));
								tv_time.setText(jsonObject.getString("create_time"));
								tv_type.setText(jsonObject.getString("recharge_type"));
							}else{
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// Dismissed after either branch, so the dialog shown in onStart closes
							// whether or not the server reported success.
							dialogTools.dismissDialog();
						} catch (Exception e) {
							// Any parse or view error ends here, including a missing "db" object;
							// the dialog is closed before the toast.
							dialogTools.dismissDialog();
							Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onStart() {
					dialogTools.showDialog(context);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// Transport-level failures, such as the connect timeout, come here instead of
					// onSuccess.
					StaticValues.errorToast(RechargeDetailsActivity.this, error);
					dialogTools.dismissDialog();
				}
			});		
		}		
	}

	@Override
	public void onClick(View v) {
		// Only the back row is registered with this listener, so other ids never reach this
		// switch.
		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		}
	}

}
