/*
 * Lets a logged-in user move their account to a new phone number. onCreate binds the views and
 * listeners, then shows the stored username with its tail masked. The code button checks the new
 * number and posts it to request a verification code; only a success reply starts the 60-second
 * TimeCount, which keeps the button unclickable and shows the seconds left. The submit button
 * checks all three fields and posts them with the stored userId, old number and loginkey. On
 * success the stored username becomes the new number and the screen closes. Both requests use the
 * one progress dialog and the shared HTTP client in StaticValues.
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
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

/**
 * 手机解绑
 */

public class UnbundlingActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back3;
	private TextView tv_title3;// 标题
	private Button btn_hqyzm;// 获取验证码
	private TextView tv_phone;
	private EditText et_newphone;
	private EditText et_yzm;
	private EditText et_pwd;
	private LinearLayout ly_submit;// 提交

	private Context context;
	private DialogTools dialogTools;

	/* 验证码倒计时 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unbundling);

		// initView must run before the lookup below, because it sets context, which SPUtil.get
		// reads.
		initView();
		setListener();

		tv_title3.setText("手机解绑");
		// Runs 60,000 ms in total with a tick every 1,000 ms. It is only created here and is
		// started later, after a successful code request.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		// Masks the stored number by keeping its first seven characters and appending ****. An
		// 11-digit number therefore shows its first seven digits followed by four asterisks. This
		// is skipped when the stored value is empty.
		if (!SPUtil.get(context, "username").equals("")) {
			String phone = SPUtil.get(context, "username").substring(0, 7)
					+ "****";
			tv_phone.setText(phone);
		}

	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_newphone = (EditText) findViewById(R.id.et_newphone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		btn_hqyzm = (Button) findViewById(R.id.btn_hqyzm);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);

	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		btn_hqyzm.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}

	/*
	 * 获取验证码
	 */
	private void nateworkYzm(String phone) {
		// With no connection the request is not sent and no dialog appears; the user just sees the
		// toast.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			// onStart shows the progress dialog, and the success and failure handlers below
			// dismiss it.
			StaticValues.Unbundlinghttp.send(HttpRequest.HttpMethod.POST,
					URLUtil.UnbundlingYzm(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									// The countdown starts only when the server reports success,
									// so a rejected request leaves the button clickable for a
									// retry. In both cases the server's msg is shown.
									if (oJsonObject.getBoolean("success")) {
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
									// A reply that is not JSON, or that has no success field,
									// fails while unboxing or parsing and ends here; the dialog
									// still closes.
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
							// Transport-level failures go to the shared errorToast helper before
							// the dialog is dismissed.
							StaticValues.errorToast(UnbundlingActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});

		}
	}

	/*
	 * 提交
	 */
	private void nateworkSubmit(final String phone, String yzm, String pwd) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// The account is identified by the stored userId, the old number (the stored username)
			// and loginkey. The typed code and current password confirm the change.
			params.addBodyParameter("userId", SPUtil.get(context, "userId"));
			params.addBodyParameter("oldPhone", SPUtil.get(context, "username"));
			params.addBodyParameter("newPhone", phone);
			params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
			params.addBodyParameter("captcha", yzm);
			params.addBodyParameter("oldPassword", pwd);
			StaticValues.Unbundlinghttp.send(HttpRequest.HttpMethod.POST,
					URLUtil.Unbundling(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {

										// Saves the new number as the username so later reads of
										// that key use it. phone is final so this callback can
										// read it.
										SPUtil.set(context, "username", phone);
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
										// finish() closes the screen after the toast is queued;
										// the dismissDialog call below still runs.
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
							StaticValues.errorToast(UnbundlingActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		case R.id.btn_hqyzm:// 获取验证码
			// Only the new-number field is checked here: emptiness first, then format through
			// FormatTools.
			String phoneStr = et_newphone.getText().toString().trim();
			if (phoneStr.equals("")) {
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.IsPhoneNum(phoneStr)) {
				Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT)
						.show();
			} else {
				nateworkYzm(phoneStr);
			}
			break;
		case R.id.ly_submit:// 提交
			// The checks run in order and stop at the first failure: number present, number
			// format, code present, password present. Values are trimmed, so input made only of
			// whitespace counts as empty.
			String phoneStrY = et_newphone.getText().toString().trim();
			String yzm = et_yzm.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (phoneStrY.equals("")) {
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.IsPhoneNum(phoneStrY)) {
				Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT)
						.show();
			} else if (yzm.equals("")) {
				Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
			} else {
				nateworkSubmit(phoneStrY, yzm, pwd);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer touch the button after the activity
		// is destroyed. This also runs when the timer was never started.
		time.cancel();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button when the countdown ends and relabels it for a repeat request.
			btn_hqyzm.setText("重新获取");
			btn_hqyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled on every tick, so a tap cannot send another request
			// mid-countdown.
			btn_hqyzm.setClickable(false);
			// Integer division floors to whole seconds. For example, 59,400 ms shows 59秒, and
			// anything under 1,000 ms shows 0秒.
			if (millisUntilFinished / 1000 < 1) {
				btn_hqyzm.setText("0秒");
			} else {
				btn_hqyzm.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}
}
