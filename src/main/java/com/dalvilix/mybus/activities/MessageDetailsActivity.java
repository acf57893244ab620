/*
 * Shows one pushed message, looked up by the "id" string passed in the launching Intent. onCreate
 * binds the views and then calls nateworkDu, which posts that id to URLUtil.DuMessage() and fills
 * the title and body TextViews from the "pushrecord" object in the reply. The shared DialogTools
 * instance is shown when the request starts and dismissed on every success-side outcome and on
 * failure. The back area in the title bar simply finishes the activity.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class MessageDetailsActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_title3;
	private LinearLayout ll_back3;
	
	private TextView tv_title;
	private TextView tv_content;
	
	private Context context;
	private DialogTools dialogTools;
	private String id="";
	
	private String title="";
	private String content="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView adds content, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_details);
		
		// If the extra is absent, id becomes null and is sent as the request parameter unchanged.
		id=getIntent().getStringExtra("id");
		
		// initView must run first, because setListener and the setText below use the fields it
		// assigns.
		initView();
		setListener();
		tv_title3.setText("信息详情");
		nateworkDu(id);
	}

	private void initView() {
		context=this;
		dialogTools = new DialogTools();
		
		ll_back3=(LinearLayout) findViewById(R.id.ll_back3);
		tv_title3=(TextView) findViewById(R.id.tv_title3);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_content=(TextView) findViewById(R.id.tv_content);
	}
	
	private void setListener() {
		ll_back3.setOnClickListener(this);
	}
	
	//消息详情
	private void nateworkDu(String id) {
		// The offline check returns before any request is built, so no loading dialog appears in
		// that case.
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		http.send(HttpRequest.HttpMethod.POST, URLUtil.DuMessage(), params, new RequestCallBack<String>() {
	    	@Override
			public void onLoading(long total, long current, boolean isUploading) {
	    	}
	    	@Override
	    	public void onSuccess(ResponseInfo<String> responseInfo) {
	    		if(responseInfo!=null){
	    			try {
	    				JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
	    				// getBoolean returns a Boolean object, so a reply without "success"
	    				// unboxes null and throws; the catch below then shows the generic error
	    				// toast.
	    				if(oJsonObject.getBoolean("success")){
	    					// The fastjson object is a Map, so it can feed org.json's Map
	    					// constructor; getString then throws JSONException for a missing
	    					// "title" or "message", which also lands in the catch.
	    					org.json.JSONObject jo = new org.json.JSONObject(oJsonObject.getJSONObject("pushrecord"));
	    					
	    					title = jo.getString("title");
	    					content = jo.getString("message");
	    					
	    					tv_title.setText(title);
							tv_content.setText(content);
	    				}else{
	    					Toast.makeText(MessageDetailsActivity.this.context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
	    				}
	    				dialogTools.dismissDialog();
	    			} catch (Exception e) {
	    				dialogTools.dismissDialog();
	    				Toast.makeText(MessageDetailsActivity.this.context, "未知异常", Toast.LENGTH_SHORT).show();
	    			}
	    		}else{
	    			// A null response only shows a toast; the dialog is not dismissed on this
	    			// path.
	    			Toast.makeText(MessageDetailsActivity.this.context, "服务器异常", Toast.LENGTH_SHORT).show();
	    		}
	    	}
            @Override
            public void onStart() {
            	// onStart runs before the request goes out, so the loading dialog covers the whole
            	// round trip.
            	dialogTools.showDialog(MessageDetailsActivity.this.context);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
				StaticValues.errorToast(MessageDetailsActivity.this, error);
            	dialogTools.dismissDialog();
            }
		});
	}

	@Override
	public void onClick(View view) {
		// ll_back3 is the only view given this listener, so the default case does nothing.
		switch (view.getId()) {
		case R.id.ll_back3:
			finish();
			break;

		default:
			break;
		}
	}
}
