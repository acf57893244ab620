/*
 * Lets a user reset a forgotten password in two server round trips. The btn_hqyzm button checks
 * the phone number and posts it to request a verification code; btn_submit checks the phone, code
 * and new password and posts all three to set the password. Both requests go through the shared
 * StaticValues.FindPwdhttp client and follow one pattern: check connectivity, show the DialogTools
 * loading dialog in onStart, then parse a JSON body whose "success" flag decides what happens next
 * while its "msg" text is toasted. A successful code request starts the TimeCount countdown, which
 * locks the code button for 60 seconds; a successful reset closes the screen.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

/**
 * 找回密码
 * 
 */
public class FindPwdActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back2;
	private Context context;
	private TextView tv_title2;
	private Button btn_right2;
	private Button btn_submit;// 提交
	private EditText et_phone;// 手机号
	private EditText et_yzm;// 验证码
	private EditText et_newpwd;// 新密码
	private DialogTools dialogTools;
	private Button btn_hqyzm;// 获取验证码
	/**
	 * Built in onCreate but started only after the server accepts a code request; onDestroy
	 * cancels it.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pwd);
		// initView must run before setListener and the title setup below, because both use the
		// views it looks up.
		initView();
		setListener();
		tv_title2.setText("找回密码");
		btn_right2.setVisibility(View.GONE);
		ll_back2.setVisibility(View.VISIBLE);
		// 60000 ms in total with a 1000 ms tick gives a 60-second lockout; the timer is only built
		// here, not started.
		time = new TimeCount(60000L, 1000);
	}

	private void initView() {
		// context is set here and used by every toast and by the loading dialog in the request
		// callbacks.
		context = this;
		dialogTools = new DialogTools();
		ll_back2 = (LinearLayout) findViewById(R.id.ll_back2);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		btn_right2 = (Button) findViewById(R.id.btn_right2);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		btn_hqyzm = (Button) findViewById(R.id.btn_hqyzm);
	}

	private void setListener() {
		ll_back2.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_hqyzm.setOnClickListener(this);
	}

	// 获取验证码
	private void nateworkYzm(String phoneStr) {
		boolean netWorkConnected = CommonUtils.isNetWorkConnected(this);
		if (!netWorkConnected) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// Only the phone number is posted, as "username"; the reply's "msg" is toasted whether
			// or not "success" is true.
			params.addBodyParameter("username", phoneStr);
			StaticValues.FindPwdhttp.send(HttpRequest.HttpMethod.POST,
					URLUtil.FindPwdYzm(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSON
											.parseObject(responseInfo.result);
									// A body that is not JSON or lacks "success" throws inside the
									// try, so the catch dismisses the dialog and shows the generic
									// error toast instead.
									if (oJsonObject.getBoolean("success")) {
										// The countdown starts only when the server accepts the
										// request, so a rejected number leaves the button usable
										// right away.
										time.start();
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							// Runs before the request is sent and pairs with the dismissDialog
							// calls in the success and failure paths.
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(FindPwdActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	// 提交
	private void nateworkSubmit(String phoneStrY, String yzm, String pwd) {
		boolean netWorkConnected = CommonUtils.isNetWorkConnected(this);
		if (!netWorkConnected) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", phoneStrY);
			// The code typed into et_yzm is sent under the key "captcha", next to the phone as
			// "username" and the new password.
			params.addBodyParameter("captcha", yzm);
			params.addBodyParameter("password", pwd);
			StaticValues.FindPwdhttp.send(HttpRequest.HttpMethod.POST,
					URLUtil.FindPwdSubmit(), params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSON
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {

										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
										// finish returns at once, so dismissDialog below still
										// runs before the screen closes and the user goes back to
										// the previous activity.
										finish();
									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(FindPwdActivity.this, error);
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
		case R.id.btn_submit:// 提交
			// Phone and code are trimmed but the password is not, so leading or trailing spaces
			// count toward its length and are passed to FormatTools.isPwd.
			String yzm = et_yzm.getText().toString().trim();
			String phoneStrY = et_phone.getText().toString().trim();
			String pwd = et_newpwd.getText().toString();
			// The checks run in order and stop at the first one that fails, so each tap shows at
			// most one toast; nateworkSubmit is called only when all of them pass.
			if (phoneStrY.equals("")) {
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.IsPhoneNum(phoneStrY)) {
				Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT)
						.show();
			} else if (yzm.equals("")) {
				Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT)
						.show();
			} else if (pwd.equals("")) {
				Toast.makeText(context, "请输入新密码!", Toast.LENGTH_SHORT)
						.show();
			} else if (pwd.length() >= 6 && pwd.length() <= 16) {
				if (FormatTools.isPwd(pwd)) {
					nateworkSubmit(phoneStrY, yzm, pwd);
				} else {
					Toast.makeText(context, "密码包含非法字符", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, "密码长度为6-16位！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btn_hqyzm:// 获取验证码
			// The same empty and format checks as on submit guard the code request, so an invalid
			// number never reaches the server.
			String phoneStr = et_phone.getText().toString().trim();
			if (phoneStr.equals("")) {
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.IsPhoneNum(phoneStr)) {
				Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT)
						.show();
			} else {
				nateworkYzm(phoneStr);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating btn_hqyzm after the activity is gone.
		time.cancel();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the 60 seconds run out, the button shows the retry text and becomes clickable
			// again.
			btn_hqyzm.setText("重新获取");
			btn_hqyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is switched off on every tick, which keeps the button locked for the
			// whole countdown.
			btn_hqyzm.setClickable(false);
			// Whole seconds come from integer division: 59400 ms shows "59秒", and any time under
			// 1000 ms shows "0秒".
			if (millisUntilFinished/1000<1) {
				btn_hqyzm.setText("0秒");	
			}else {
				btn_hqyzm.setText(millisUntilFinished / 1000 + "秒");
			}	
		}
	}
}
