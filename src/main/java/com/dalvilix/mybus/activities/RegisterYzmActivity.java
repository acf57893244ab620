/*
 * Collects a phone number, asks the server to send a verification code to it, then submits the
 * number with the typed code to move on to registration. Taps go through onClick, which checks the
 * inputs locally and then calls nateworkYzm for the code request or nateworkXyb for the next step.
 * Both post through the shared StaticValues.Registerhttp client and show a progress dialog while
 * the request runs. A successful code request starts the TimeCount countdown, which keeps the
 * request button unclickable and shows the remaining seconds. A successful next step passes the
 * phone number as "username" to RegisterActivity and closes this screen.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

/**
 * 获取验证码界面
 */
public class RegisterYzmActivity extends Activity implements OnClickListener {

	private Context context;
	private DialogTools dialogTools;

	private LinearLayout ll_back2;
	private Button btn_right2;
	private TextView tv_title2;
	private Button btn_xyb;

	private EditText et_phone;
	private Button btn_hqyzm;
	private EditText et_yzm;
	/**
	 * Holds the trimmed code text. onClick refreshes it just before nateworkXyb reads it as the
	 * "captcha" parameter, so the value sent matches the field at the moment of the tap.
	 */
	private String yzm = "";
	
	/**
	 * Created once in onCreate and reused for every code request, so a later successful request
	 * restarts the same countdown. onDestroy cancels it.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_yzm);
		initView();
		setListener();

		tv_title2.setText("注册");
		tv_title2.setVisibility(View.VISIBLE);
		btn_right2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.denglu));
		ll_back2.setVisibility(View.VISIBLE);
		
		// 60000 ms in total with a 1000 ms tick, so the button label counts down whole seconds
		// from about 60 before onFinish makes it clickable again.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * Must run before setListener and before onCreate sets up the title views, because they all
	 * use the view fields assigned here. It also sets the context that the toasts and the dialog
	 * use.
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back2 = (LinearLayout) findViewById(R.id.ll_back2);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		btn_right2 = (Button) findViewById(R.id.btn_right2);
		btn_xyb = (Button) findViewById(R.id.btn_xyb);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		btn_hqyzm = (Button) findViewById(R.id.btn_hqyzm);
	}

	private void setListener() {
		ll_back2.setOnClickListener(this);
		btn_right2.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		btn_hqyzm.setOnClickListener(this);
	}

	// 注册验证码
	private void nateworkYzm(String phoneStr) {
		if (!CommonUtils.isNetWorkConnected(RegisterYzmActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phoneStr);
			StaticValues.Registerhttp.send(HttpMethod.POST, URLUtil.RegisterYzm(),
					params, new RequestCallBack<String>() {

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
									// If "success" is missing, unboxing the null Boolean throws,
									// which lands in the catch branch and shows the generic error
									// toast.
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
							// The dialog shown here is dismissed by onFailure and by both outcomes
							// of a parsed reply.
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(RegisterYzmActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}
	
	// 下一步
	private void nateworkXyb(final String phoneStrY) {
		if (!CommonUtils.isNetWorkConnected(RegisterYzmActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", phoneStrY);
			params.addBodyParameter("captcha", yzm);
			StaticValues.Registerhttp.send(HttpMethod.POST, URLUtil.RegisterXyb(),
					params, new RequestCallBack<String>() {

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
										Intent intent = new Intent(context,
												RegisterActivity.class);
										intent.putExtra("username", phoneStrY);
										startActivity(intent);
										// Finishing removes this screen from the back stack, so
										// backing out of RegisterActivity does not return to code
										// entry.
										finish();
									} else {
										Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
							StaticValues.errorToast(RegisterYzmActivity.this, error);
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
			finish();
			break;
		case R.id.btn_xyb:
			// Checks run in order: empty phone, then phone format through FormatTools.IsPhoneNum,
			// then empty code. A request is sent only when all three pass, and each failure shows
			// its own toast.
			yzm = et_yzm.getText().toString().trim();
			String phoneStrY = et_phone.getText().toString().trim();
			if(phoneStrY.equals("")){
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			}else{
				if(FormatTools.IsPhoneNum(phoneStrY)){
					if(yzm.equals("")){
						Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
					}else{
						nateworkXyb(phoneStrY);
					}
				}
				else{
					Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.btn_hqyzm:
			// The code request checks only the phone number; the code field is not read here.
			String phoneStr = et_phone.getText().toString().trim();
			if(phoneStr.equals("")){
				Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			}else{
				if(FormatTools.IsPhoneNum(phoneStr)){
					nateworkYzm(phoneStr);
				}
				else{
					Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later onTick and onFinish calls that would otherwise touch btn_hqyzm
		// after the activity is gone.
		time.cancel();
	}

	// 验证码倒计时
			class TimeCount extends CountDownTimer {
				public TimeCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);// 参数依次为总时长和调用onTick的间隔（都是ms）
				}

				@Override
				public void onFinish() {// 计时完毕时触发
					// Restoring clickability at the end is what allows a new code to be requested.
					btn_hqyzm.setText("重新获取");
					btn_hqyzm.setClickable(true);
				}

				@Override
				public void onTick(long millisUntilFinished) {// 计时过程显示
					// Disabling on every tick keeps the button locked for the whole countdown.
					btn_hqyzm.setClickable(false);
					// Integer division truncates, so 1999 ms shows "1秒" and 999 ms falls into the
					// first branch and shows "0秒".
					if (millisUntilFinished / 1000 < 1) {
						btn_hqyzm.setText("0秒");
					} else {
						btn_hqyzm.setText(millisUntilFinished / 1000 + "秒");
					}
				}
			}

}
