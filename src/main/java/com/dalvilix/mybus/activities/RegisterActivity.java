/*
 * Completes registration for a username passed in the launching Intent by asking for the password
 * twice. onClick checks both fields in a fixed order and stops with a toast at the first rule that
 * fails. Only when every check passes does natework post the username, both passwords and
 * StaticValues.LoginType to the register endpoint. On a successful response the username is saved
 * to preferences and the screen closes. The right title button switches to LoginActivity instead.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class RegisterActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back2;
	private TextView tv_title2 ;
	private Button btn_right2,btn_register;
	private EditText et_pwdOne,et_pwdTwo;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * Replaced in onCreate by the "username" extra and sent as given; this screen does not
	 * validate it.
	 */
	private String username="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		username = getIntent().getStringExtra("username");
		
		initView();
		setListener();
		
		tv_title2.setText("注册");
		btn_right2.setBackgroundDrawable(getResources().getDrawable(R.drawable.denglu_pressd));
		ll_back2.setVisibility(View.VISIBLE);
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		
		ll_back2 = (LinearLayout)findViewById(R.id.ll_back2);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		btn_right2 = (Button)findViewById(R.id.btn_right2);
		btn_register = (Button)findViewById(R.id.btn_register);
		et_pwdOne = (EditText)findViewById(R.id.et_pwdOne);
		et_pwdTwo = (EditText)findViewById(R.id.et_pwdTwo);
	}

	private void setListener() {
		ll_back2.setOnClickListener(this);
		btn_right2.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}
	
	/**
	 * Both passwords are posted even though onClick has already checked that they match.
	 */
	private void natework(String pwdOne, String pwdTwo) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			
			String url = URLUtil.Register();
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", username);
			params.addBodyParameter("password1", pwdOne);
			params.addBodyParameter("password2", pwdTwo);
			// The registration source comes from the shared StaticValues.LoginType.
			params.addBodyParameter("reg_source", StaticValues.LoginType);
			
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
							if(oJsonObject.getBoolean("success")){
								// Saved only on success so that screens reading "username" through
								// SPUtil find the new account; the password is not stored.
								SPUtil.set(context, "username", username);
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								// finish only schedules the close, so the dismiss below still runs
								// in this callback.
								finish();
							}else{
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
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
					StaticValues.errorToast(RegisterActivity.this, error);
					dialogTools.dismissDialog();
				}
			});		
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back2:
			finish();
			break;
		case R.id.btn_right2:
			// Opens login and finishes this screen, so Back does not return to registration.
			Intent intent = new Intent(context,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_register:
			String pwdOne = et_pwdOne.getText().toString();
			// Only the confirmation is trimmed: with "abc123" as the password, a confirmation
			// typed as "abc123 " trims to "abc123" and passes the match check.
			String pwdTwo = et_pwdTwo.getText().toString().trim();
			// Checked before length so an empty field gets its own message.
			if(pwdOne.equals("")){
				Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Length must be 6 to 16 characters inclusive: "abc12" (5) is rejected, and a
			// 16-character password passes.
			if(pwdOne.length() < 6 || pwdOne.length() > 16){
				Toast.makeText(context, "密码长度为6-16位！", Toast.LENGTH_SHORT).show();
				break;
			}
			// FormatTools.isPwd decides which characters are allowed; it is reached only once the
			// length check has passed.
			if(!FormatTools.isPwd(pwdOne)){
				Toast.makeText(context, "密码包含非法字符", Toast.LENGTH_SHORT).show();
				break;
			}
			if(pwdTwo.equals("")){
				Toast.makeText(context, "请确认密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Compares the trimmed confirmation with the untrimmed password.
			if(!pwdTwo.equals(pwdOne)){
				Toast.makeText(context, "密码不一致！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Reached only after all five checks above have passed.
			natework(pwdOne,pwdTwo);
			break;
		}
	}

}
