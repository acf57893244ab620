/*
 * Screen that takes a trimmed text entry and sends it, with a fixed report type, as a form POST
 * through xUtils HttpUtils. onCreate must run initView, which builds the views and the context,
 * before setListener makes this activity the click handler for the back and submit layouts.
 * onClick checks the text and passes it to natework. natework's callback shows a DialogTools
 * progress dialog on start and parses the JSON reply. It toasts the server's msg and closes the
 * screen only when success is true.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class YjfkActivity extends Activity implements View.OnClickListener{
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private RatingBar rb_xing;
	private EditText et_content;
	private LinearLayout ly_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yjfk);
		
		initView();
		setListener();
		
		tv_title3.setText("意见反馈");		
	}
	
	private void initView(){
		// This is set first because the toasts and the dialog in the request callback use this
		// field as their Context.
		context = this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		et_content = (EditText) findViewById(R.id.et_content);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}
	
	private void setListener(){
		ll_back3.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}
	
	//意见反馈
	private void natework(String content){
        // The check runs before any request is built, so with no connection nothing is sent and no
        // dialog is shown.
        if (!CommonUtils.isNetWorkConnected(this)){  
        	Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        	return;
        }
		// Each submit gets a new client, using the shared timeout from StaticValues.
		HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("reportType", StaticValues.ReportType);
		 
		// The send is asynchronous: natework returns at once, and the result arrives in the
		// callbacks below.
		http.send(HttpRequest.HttpMethod.POST,URLUtil.Yjfk(),params,
		    new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialogTools.showDialog(context);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	if (responseInfo!=null) {
		        		try {
		        			JSONObject oJsonObject=JSONObject.parseObject(responseInfo.result);
		        			// getBoolean returns a null Boolean when the key is absent, and
		        			// unboxing it throws. That lands in the catch below, as does a reply
		        			// that is not valid JSON.
		        			if(oJsonObject.getBoolean("success")){
		        					Toast.makeText(YjfkActivity.this.context, oJsonObject.getString("msg"),
		        							Toast.LENGTH_SHORT).show();
		        					// Only a successful reply closes the screen; on a failure
		        					// reply the typed text stays for another try.
		        					YjfkActivity.this.finish();
		        			}else{
		        				Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
		                    }
		        			dialogTools.dismissDialog();
		                 }catch (Exception e) {
							dialogTools.dismissDialog();
							Toast.makeText(context,"未知异常", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT)
								.show();
					}
		        }  
		        @Override  
				public void onFailure(HttpException error, String msg) {  
					// Transport errors are reported through StaticValues, and then the dialog is
					// closed.
					StaticValues.errorToast(YjfkActivity.this, error);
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
		case R.id.ly_submit: //意见反馈
			// Because of the trim, input made only of spaces counts as empty and is refused before
			// natework runs.
			String ding_content = et_content.getText().toString().trim();
			if(ding_content.equals("")){
				Toast.makeText(context, "请填写反馈内容!", Toast.LENGTH_SHORT).show();
       		 	break;
			}
			natework(ding_content);
			break;
		}
	}
}
