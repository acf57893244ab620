/*
 * Redeems a card number that the user types in against their account. The submit button trims the
 * input and rejects an empty value with a toast. Otherwise it posts the number as ticketcode
 * together with the stored user id and login key. The server's msg is shown either way, but the
 * screen closes only when success is true, so a rejected number can be corrected and sent again.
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
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class RechargeActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout ll_back3,ly_chongzhi;
	private TextView tv_title3;
	private Context context;
	private DialogTools dialogTools;
	private EditText et_cardnum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge);
		initView();
		setListener();
		tv_title3.setText("我要充值");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		et_cardnum = (EditText) findViewById(R.id.et_cardnum);
		
		ly_chongzhi = (LinearLayout) findViewById(R.id.ly_chongzhi);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener(){
		ll_back3.setOnClickListener(this);
		ly_chongzhi.setOnClickListener(this);
	}
	
	/**
	 * The loading dialog opened in onStart is dismissed after a parsed reply, after a parse error,
	 * or when the request fails.
	 */
	private void natework( String cardnum){
		// When offline, nothing is sent and only a toast is shown.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", SPUtil.get(context, "userId"));
			params.addBodyParameter("ticketcode",cardnum);
			params.addBodyParameter("loginkey",SPUtil.get(context, "loginkey"));
			http.send(HttpRequest.HttpMethod.POST, URLUtil.Chongzhi(), params,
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
									// The message is shown before finish, so it stays visible
									// after the screen closes. A failed reply keeps the screen
									// open.
									if (oJsonObject.getBoolean("success")) {
										Toast.makeText(context, oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(context, oJsonObject.getString("msg"),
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
							StaticValues.errorToast(RechargeActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_chongzhi:
			// Because of the trim, input of only spaces counts as empty. For example "  " is
			// rejected, while " 1234 " is sent as "1234".
			String cardnum = et_cardnum.getText().toString().trim();
			if(cardnum.equals("")){
				Toast.makeText(context, "请输入卡号!", Toast.LENGTH_SHORT).show();
			}else{
				natework(cardnum);
			}
			break;
		case R.id.ll_back3:
			finish();
			break;
		default:
			break;
		}
	}

}
