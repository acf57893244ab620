/*
 * Lets the user change their password: a submit tap checks the three input fields locally, then
 * posts them with the stored username to the change-password endpoint and closes the screen once
 * the server reports success. onCreate finds the views and registers the activity as click handler
 * for the back and submit views. onClick validates the old password, then the new one, then the
 * confirmation, stopping at the first failure with a toast. natework checks connectivity, sends
 * the POST, and its callback shows a progress dialog in onStart and dismisses it on most outcomes.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class ChangePwdActivity extends Activity implements View.OnClickListener{

	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back3;
	private TextView tv_title3; 
	/**
	 * et_zaipwd holds the repeated new password, which must equal et_newpwd before any request is
	 * sent.
	 */
	private EditText et_oldpwd,et_newpwd,et_zaipwd;
	private LinearLayout ly_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd);
		initView();
		setListener();
		// Set after initView because tv_title3 is only assigned there; calling it earlier would
		// throw a NullPointerException.
		tv_title3.setText("修改密码");
		
	}

	private void initView() {
		context = this;
		// A single DialogTools instance is shared by onStart, onSuccess and onFailure, so the
		// dialog that is shown is the one that is dismissed.
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_zaipwd = (EditText) findViewById(R.id.et_zaipwd);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}
	
	/**
	 * Returns before building any request when offline, so no dialog appears in that case; pwd_zai
	 * is sent as well even though onClick has already checked that it equals pwd_new.
	 */
	private void natework(String pwd_old, String pwd_new, String pwd_zai) {
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}

		HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);

		RequestParams params = new RequestParams();
		//获取参数
		String username = SPUtil.get(context, "username");
		
		params.addBodyParameter("username",username);
		params.addBodyParameter("tempoldpwd",pwd_old);
		params.addBodyParameter("password",pwd_new);
		params.addBodyParameter("temppassword",pwd_zai);
		// The send is asynchronous: natework returns at once and the callback methods below run
		// later.
		http.send(
				HttpRequest.HttpMethod.POST,
				URLUtil.ChangePwd(),
				params,new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(responseInfo!=null){
							try {
								// A body that is not JSON, or a missing success field (a null
								// Boolean that is then unboxed), throws here and lands in the
								// catch that shows the unknown-error toast.
								JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result); 
								if(oJsonObject.getBoolean("success")){
									Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									// Only a successful change closes the screen; on a server-side
									// failure the fields keep their text so the user can correct
									// them and retry.
									finish();
								}else{
									Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
								dialogTools.dismissDialog();
							} catch (Exception e) {
								dialogTools.dismissDialog();
								Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						dialogTools.showDialog(context);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// errorToast builds the user message from the HttpException, not from msg.
						StaticValues.errorToast(ChangePwdActivity.this,error);
						dialogTools.dismissDialog();
					}
				});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		case R.id.ly_submit:
			String pwd_old = et_oldpwd.getText().toString();
			String pwd_new = et_newpwd.getText().toString();
			String pwd_zai = et_zaipwd.getText().toString();
			// Checks run in a fixed order and return at the first failure. For example, old "abc"
			// (3 chars) stops at the length check, while new "abcdef12" passes the 6-16 length
			// rule and then FormatTools.isPwd decides whether its characters are allowed; the old
			// password gets only the length check.
			if(pwd_old.equals("")){
				Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
				return;
			}else if(pwd_old.length()<6||pwd_old.length()>16){
				Toast.makeText(context, "旧密码长度为6-16位！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(pwd_new.equals("")){
				Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}else if(pwd_new.length()<6||pwd_new.length()>16){
				Toast.makeText(context, "新密码长度为6-16位！", Toast.LENGTH_SHORT).show();
				return ;
			}else if(!FormatTools.isPwd(pwd_new)){
				Toast.makeText(context, "密码包含非法字符", Toast.LENGTH_SHORT).show();
				return ;
			}
			// Exact, case-sensitive comparison; it is reached only after the new password has
			// passed all of its own checks.
			if(!pwd_new.equals(pwd_zai)){
				Toast.makeText(context, "密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			natework(pwd_old,pwd_new,pwd_zai);
			
			break;

		default:
			break;
		}
	}
}
