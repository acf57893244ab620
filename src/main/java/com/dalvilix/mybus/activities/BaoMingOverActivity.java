/*
 * Shows a result screen for a bus line whose name and id arrive as Intent extras, and lets the
 * user share to six social platforms or open their orders. onCreate reads the extras, binds views,
 * routes every clickable view to this activity's onClick, then registers platform handlers and
 * per-platform share content on one UMSocialService. Tapping a share tile records a platform label
 * in share_type and posts the share. When the SDK reports status 200 and a user id is stored,
 * nateworkShare posts a record of that share to the server. The back tile closes the screen, and
 * the right button opens login or orders depending on the stored user id.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * The activity is its own click listener, so every tile lands in the single switch in onClick.
 */
public class BaoMingOverActivity extends Activity implements OnClickListener{

	private LinearLayout ll_back2;
	private TextView tv_title2;
	private Button btn_right2;
	private ImageView iv_resoult;
	private TextView tv_resoult;
	private LinearLayout ll_line;
	private TextView tv_line;
	private LinearLayout ll_weixin;
	private LinearLayout ll_pengyouquan;
	private LinearLayout ll_qqhaoyou;
	private LinearLayout ll_qqzone;
	private LinearLayout ll_sina;
	private LinearLayout ll_tweibo;
	private Context context;
	/**
	 * Holds the line name from the "srt_name" extra; it is shown in tv_line and sent as line_name,
	 * where toString() is called on it.
	 */
	private String srt_name;
	private String lineid;
	/**
	 * Every platform handler and share content is registered on this one service, and each
	 * postShare call in onClick relies on that setup.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Written on each share tap and read later by the async completion callback, so the server
	 * receives the label of the most recent tap.
	 */
	String share_type=""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bao_ming_over);
		// getStringExtra yields null when the launching Intent omits the key.
		srt_name=getIntent().getStringExtra("srt_name");
		lineid=getIntent().getStringExtra("lineid");
		initView();
		initListener();
		// Platform handlers are registered before the share content is set, and both run before
		// any tap can call postShare.
		configPlatforms();
		setShareContent();
		ll_back2.setVisibility(View.VISIBLE);
		btn_right2.setVisibility(View.VISIBLE);
		tv_title2.setText("报名成功");
		btn_right2.setBackgroundDrawable(getResources().getDrawable(R.drawable.myorder_pressd));
		tv_line.setText(srt_name);
	}
	private void initView() 
	{
		context=this;
		ll_back2=(LinearLayout)findViewById(R.id.ll_back2);
		tv_title2=(TextView)findViewById(R.id.tv_title2);
		btn_right2=(Button)findViewById(R.id.btn_right2);
		iv_resoult=(ImageView)findViewById(R.id.iv_resoult);
		tv_resoult=(TextView)findViewById(R.id.tv_resoult);
		ll_line=(LinearLayout)findViewById(R.id.ll_line);
		tv_line=(TextView)findViewById(R.id.tv_line);
		ll_weixin=(LinearLayout)findViewById(R.id.ll_share_weixin);
		ll_pengyouquan=(LinearLayout)findViewById(R.id.ll_share_pengyouquan);
		ll_qqhaoyou=(LinearLayout)findViewById(R.id.ll_share_qqhaoyou);
		ll_qqzone=(LinearLayout)findViewById(R.id.ll_share_qqzone);
		ll_sina=(LinearLayout)findViewById(R.id.ll_share_sina);
		ll_tweibo=(LinearLayout)findViewById(R.id.ll_share_tweibo);
	}
	private void initListener() {
		ll_back2.setOnClickListener(this);
		btn_right2.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_pengyouquan.setOnClickListener(this);
		ll_qqhaoyou.setOnClickListener(this);
		ll_qqzone.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
		ll_tweibo.setOnClickListener(this);
	}
	/**
	 * Sends the share record only when a user id is stored and the network is up; with no user id
	 * it returns silently, and with no network it shows a toast and sends nothing.
	 */
	private void nateworkShare(String sharetype) {
		if(!SPUtil.get(context, "userId").equals(""))
		{
		if(!CommonUtils.isNetWorkConnected(this))
			{
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// StaticValues.CONNTIMEOUT sets the connection timeout for this request.
				HttpUtils http=new HttpUtils(StaticValues.CONNTIMEOUT);
				RequestParams params=new RequestParams();
				// Each SPUtil.get value is read from stored preferences at call time, so a login
				// or logout after onCreate is reflected here.
				params.addBodyParameter("userid", SPUtil.get(context, "userId"));
				params.addBodyParameter("real_name", SPUtil.get(context, "real_name"));
				params.addBodyParameter("url", StaticValues.SHAREURL);
				params.addBodyParameter("lineid", lineid);
				params.addBodyParameter("line_name", srt_name.toString());
				params.addBodyParameter("content", StaticValues.SHARECONTENT);
				// This is the platform label from share_type, such as the value set for the QQ
				// tile.
				params.addBodyParameter("share_typestr", sharetype);
				// The POST is asynchronous and its outcome is only logged, so a failed report
				// never reaches the user.
				http.send(HttpRequest.HttpMethod.POST,            
						URLUtil.share(),
						params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) 
							{
								Log.e("YQY", "share success");
							} 
							@Override
							public void onFailure(HttpException exception,
									String arg1) 
							{
								Log.e("YQY", "share failed"+exception.getExceptionCode());
							}
						@Override
							public void onLoading(long total, long current,boolean isUploading) {
							}
						@Override
							public void onStart() {
							}
						});
				}
			}
		}
		/**
		 * Created on the first click and then reused, so every later share goes through the same
		 * listener and its onComplete.
		 */
		SocializeListeners.SnsPostListener sns;
	@Override
	public void onClick(View v) {
		// This check lets the listener capture the activity without rebuilding it on each tap.
		if(sns==null)
		{
			sns = new SocializeListeners.SnsPostListener() {
	            @Override
	            public void onStart() {
	                Log.e("YQY", "start qq share...");
	            }
	            
	            @Override
	            public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
	                // report a successful share to the server for logged-in users
	                if(stCode==200 && !SPUtil.get(BaoMingOverActivity.this, "userId").equals(""))
					{
						// The onComplete check already requires a user id, and nateworkShare
						// repeats that check before sending.
						nateworkShare(share_type);
					}
	            }
	        };
		}
		// Share tiles set share_type before postShare so the callback can report the right
		// platform. For example, tapping the QQ Zone tile sets its label and posts to
		// SHARE_MEDIA.QZONE.
		switch(v.getId()){
		case R.id.ll_share_weixin:
			share_type="微信";
			mController.postShare(this, SHARE_MEDIA.WEIXIN,sns); 
			break;
		case R.id.ll_share_pengyouquan:
			share_type="微信朋友圈";
			mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,sns);
			break;
		case R.id.ll_share_qqhaoyou:
			share_type="QQ";
			mController.postShare(this, SHARE_MEDIA.QQ,sns);
			break;
		case R.id.ll_share_qqzone:
			share_type="QQ空间";
			mController.postShare(this, SHARE_MEDIA.QZONE,sns);
			break;
		case R.id.ll_share_sina:
			share_type="新浪";
			mController.postShare(this, SHARE_MEDIA.SINA,sns);
			break;
		case R.id.ll_share_tweibo:
			share_type="腾讯微博";
			mController.postShare(this, SHARE_MEDIA.TENCENT,sns);
			break;
		case R.id.ll_back2:
			finish();
			break;
		case R.id.btn_right2:
			// An empty stored user id counts as logged out and leads to the login screen instead
			// of the orders screen.
			if(SPUtil.get(this, "userId").equals(""))
			{
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent i=new Intent(this, MyOrderActivity.class);
				startActivity(i);
			}
			break;
		}
	}
	/**
	 * Sina and Tencent Weibo get plain SSO handlers, while QQ, QZone and WeChat need app
	 * credentials and are set up in the helpers.
	 */
	private void configPlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		addQQQZonePlatform();
		addWXPlatform();
	}
	private void addQQQZonePlatform(){
		String appId = StaticValues.QQAPPID;
		String appKey = StaticValues.QQAPPKEY;
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId,appKey);
		// Only the QQ handler gets a target URL here; QZone receives its URL through
		// QZoneShareContent in setShareContent.
		qqSsoHandler.setTargetUrl(StaticValues.SHAREURL);
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,appId,appKey);  
		qZoneSsoHandler.addToSocialSDK();
	}
	private void addWXPlatform() {
		String appId = StaticValues.WXAPPID;
		String appSecret = StaticValues.WXAPPSECRET;
		// The same credentials build two handlers. The first serves WeChat chat sharing.
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		// Marking this handler for circle sharing is what lets SHARE_MEDIA.WEIXIN_CIRCLE in
		// onClick work apart from plain WEIXIN.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	/**
	 * Registers the Sina, Tencent and QZone handlers again, sets fallback text, then gives each
	 * platform its own content object.
	 */
	private void setShareContent() {
		 mController.getConfig().setSsoHandler(new SinaSsoHandler());
		 mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(BaoMingOverActivity.this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");  
		qZoneSsoHandler.addToSocialSDK();
		// Text and URL are joined into one string here as the default for platforms without their
		// own content.
		mController.setShareContent(StaticValues.SHARECONTENT+StaticValues.SHAREURL);
		UMImage localImage = new UMImage(BaoMingOverActivity.this, R.drawable.ic_launcher);
		UMImage urlImage = new UMImage(BaoMingOverActivity.this, "http://www.umeng.com/images/pic/social/integrated_3.png");
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Each content object is filled from the same StaticValues fields, so changing those
		// constants changes what every platform shows.
		weixinContent.setShareContent(StaticValues.SHARECONTENT);
		weixinContent.setTitle(StaticValues.SHARETITLE);
		weixinContent.setTargetUrl(StaticValues.SHAREURL);
		// The launcher icon is the image attached on every platform below.
		weixinContent.setShareMedia(localImage);
		// Each setShareMedia call adds content for its own platform, so the WeChat, circle, QZone,
		// QQ, Tencent and Sina objects are kept apart.
		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(StaticValues.SHARECONTENT);
		circleMedia.setTitle(StaticValues.SHARETITLE);
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(circleMedia);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(StaticValues.SHARECONTENT);
		qzone.setTargetUrl(StaticValues.SHAREURL);
		qzone.setTitle(StaticValues.SHARETITLE);
		qzone.setShareMedia(localImage);
		mController.setShareMedia(qzone);
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(StaticValues.SHARECONTENT);
		qqShareContent.setTitle(StaticValues.SHARETITLE);
		qqShareContent.setShareMedia(localImage);
		qqShareContent.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(qqShareContent);
		TencentWbShareContent tencent = new TencentWbShareContent();
		// Tencent Weibo's text carries the URL appended inline, unlike the other platforms, which
		// pass it only through setTargetUrl.
		tencent.setShareContent(StaticValues.SHARECONTENT+StaticValues.SHAREURL);
		tencent.setTitle(StaticValues.SHARETITLE);
		tencent.setShareMedia(localImage);
		tencent.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(tencent);
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(StaticValues.SHARECONTENT);
		sinaContent.setShareMedia(localImage);
		// Sina gets no title, only text, image and target URL.
		sinaContent.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(sinaContent);

	}
}
