/*
 * Screen that sends a star rating together with a trimmed text comment as a form POST through
 * xUtils HttpUtils, adding the user's stored userId and loginkey. initView must run before
 * setListener, because the listeners are attached to the views it finds. The rating bar listener
 * keeps the latest rating in ping_xing as text. onClick refuses to send until both the text and
 * the rating are filled in, then calls natework. natework's callback shows a DialogTools progress
 * dialog and parses the JSON reply. It toasts the server's msg and closes the screen only on
 * success.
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
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class ZhpjActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private RatingBar rb_xing;
	private EditText et_content;
	private LinearLayout ly_submit;
	/**
	 * This stays empty until the rating bar reports a change, and onClick refuses to submit while
	 * it is empty.
	 */
	private String ping_xing="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhpj);
		
		initView();
		setListener();
		
		tv_title3.setText("综合评价");		
	}
	
	private void initView(){
		// The request callbacks use this field as their Context, so it is assigned before anything
		// else.
		context = this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		rb_xing = (RatingBar) findViewById(R.id.rb_xing);
		et_content = (EditText) findViewById(R.id.et_content);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}
	
	private void setListener(){
		ll_back3.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
		// The rating is stored as text: 3.5 stars gives "3.5" and 4 stars gives "4.0". A rating of
		// 0 gives "0.0", which is not empty and so passes the check in onClick.
		rb_xing.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ping_xing = String.valueOf(ratingBar.getRating());
			}
		});
	}
	
	//综合评价
	private void natework(String content){
        // With no connection the method returns before building params, so no dialog appears.
        if (!CommonUtils.isNetWorkConnected(this)){  
        	Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        	return;
        }
		HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
		RequestParams params = new RequestParams();
		// userId and loginkey are read through SPUtil with the activity context and sent alongside
		// the comment, its score and the fixed comment type.
		params.addBodyParameter("userId", SPUtil.get(context, "userId"));
		params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
		params.addBodyParameter("content", content);
		params.addBodyParameter("commentScore", ping_xing);
		params.addBodyParameter("commentType", StaticValues.Ping_type_app);
		 
		// The call is asynchronous; the outcome is handled only in the callbacks below.
		http.send(HttpRequest.HttpMethod.POST,URLUtil.Zhpj(),params,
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
		        			// A missing success key makes getBoolean return null, and unboxing it
		        			// throws into the catch below, as a reply that is not valid JSON also
		        			// does.
		        			if(oJsonObject.getBoolean("success")){
		        					Toast.makeText(ZhpjActivity.this.context, oJsonObject.getString("msg"),
		        							Toast.LENGTH_SHORT).show();
		        					// The screen closes only on success; after a failure reply the
		        					// text and rating stay so the user can send again.
		        					ZhpjActivity.this.finish();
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
					// Transport failures are shown through StaticValues, then the dialog is
					// dismissed.
					StaticValues.errorToast(ZhpjActivity.this, error);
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
		case R.id.ly_submit: //综合评价
			// The text is checked first and the rating second, so an empty comment is reported
			// even when no rating was given.
			String ding_content = et_content.getText().toString().trim();
			if(ding_content.equals("")){
				Toast.makeText(context, "说点什么吧!", Toast.LENGTH_SHORT).show();
       		 	break;
			}
			if(ping_xing.equals("")){
				Toast.makeText(context, "请进行评价!", Toast.LENGTH_SHORT).show();
       		 	break;
			}
			natework(ding_content);
			break;
		}
	}
}
