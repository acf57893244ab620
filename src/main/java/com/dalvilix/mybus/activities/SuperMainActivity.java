/*
 * Hosts the app's tab container. onCreate starts push registration, registers four tabs (home,
 * nearby buses, mine, more) in a TabHost and drives them from a radio group. The scan button in
 * that group does not switch tabs: it opens the login screen or the QR scanner instead. On first
 * launch the activity broadcasts a home-screen shortcut request and stores a flag so it happens
 * once. It then quietly asks the server for the latest version and, when that is newer than the
 * installed versionCode and a download url exists, offers a dialog that starts UpdataService. Back
 * sends the app to the launcher instead of finishing.
 */
package com.dalvilix.mybus.activities;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.push.Utils;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;
import com.dalvilix.mybus.utils.UpdataService;
import com.dalvilix.mybus.zxing.CaptureActivity;

public class SuperMainActivity extends TabActivity {
	
	private static final String TAG = SuperMainActivity.class.getSimpleName();

	/**
	 * radioGroup, tabHost and mTabWidget are public static, so they are reachable without an
	 * instance once onCreate has assigned them.
	 */
	public static RadioGroup radioGroup;
	private Handler handler_map = new Handler();
	public static TabHost tabHost;
	TabHost.TabSpec spec;
	public static TabWidget mTabWidget;
	private LinearLayout ll_city_title, ll_search;
	private TextView tv_select_city, main_tab_new_message;
	private Context context;
	private RadioButton rb_home, rb_busline, rb_search, rb_mydata, rb_more;
	private String getCity;

	Resources resource = null;
	String pkgName = null;
	private Button btn_login;
	private LinearLayout ll_login_home;
	private ImageView iv_kill_login_home;
	/**
	 * Holds which radio button was chosen last: 0 home, 1 nearby, 2 scan, 3 mine, 4 more.
	 */
	private int index = 0;
	private long firstTime = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.logStringCache = Utils.getLogText(getApplicationContext());
		resource = this.getResources();
		pkgName = this.getPackageName();

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_super_main);
		// Starts Baidu push registration with the API key that Utils.getMetaValue reads under the
		// name "api_key".
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(
						SuperMainActivity.this, "api_key"));
		context = this;
		// The radio buttons must be bound before the listener below, because its cases and
		// textColor dereference those fields.
		init();
		tabHost = getTabHost();
		mTabWidget = tabHost.getTabWidget();
		// Each tab tag here must match the string passed to setCurrentTabByTag in the listener; a
		// mismatch would leave that button switching nothing.
		Intent intent = new Intent().setClass(this, HomeMainActivity.class);
		spec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, NearBusLocActivity.class);
		spec = tabHost.newTabSpec("附近班车").setIndicator("附近班车").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MyDataActivity.class);
		spec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MoreActivity.class);
		spec = tabHost.newTabSpec("更多").setIndicator("更多").setContent(intent);
		tabHost.addTab(spec);
		tabHost.setCurrentTab(0);

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// 首页、附近班车、搜索、我的、更多
						switch (checkedId) {
						// Each tab case resets all five labels to grey through textColor, then
						// highlights only the chosen one and records its index.
						case R.id.rb_home:
							tabHost.setCurrentTabByTag("首页");
							textColor();
							rb_home.setTextColor(getResources().getColor(
									R.color.cheng_ziti));
							index = 0;
							break;
						case R.id.rb_busline:
							tabHost.setCurrentTabByTag("附近班车");
							textColor();
							rb_busline.setTextColor(getResources().getColor(
									R.color.cheng_ziti));
							index = 1;
							break;
						// The scan button never changes the visible tab; it launches another
						// activity and then clears its own check, so a later tap registers as a
						// change again.
						case R.id.rb_search:
							// An empty stored userId is treated as logged out, so the user is sent
							// to LoginActivity rather than the scanner.
							if (SPUtil.get(context, "userId").equals("")) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								startActivity(intent);
								rb_search.setChecked(false);
							}else {
								Intent intent = new Intent(context, CaptureActivity.class);
								startActivity(intent);
								textColor();
								rb_search.setChecked(false);
								rb_search.setTextColor(getResources().getColor(
										R.color.cheng_ziti));
								index = 2;
							}
							break;
						case R.id.rb_mydata:
							tabHost.setCurrentTabByTag("我的");
							textColor();
							rb_mydata.setTextColor(getResources().getColor(
									R.color.cheng_ziti));
							index = 3;
							break;
						case R.id.rb_more:
							tabHost.setCurrentTabByTag("更多");
							textColor();
							rb_more.setTextColor(getResources().getColor(
									R.color.cheng_ziti));
							index = 4;
							break;
						// An unknown id falls back to the home tab without recolouring the labels.
						default:
							tabHost.setCurrentTabByTag("首页");
							index = 0;
							break;
						}

					}
				});
		// The shortCut preference stays empty until the broadcast below has been sent once;
		// setting it to "1" makes later launches skip this block.
		if (SPUtil.get(getApplicationContext(), "shortCut").equals("")) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式的标题
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			// Setting "duplicate" to false asks the launcher not to add a second icon if one
			// already exists.
			shortcut.putExtra("duplicate", false);
			// The shortcut opens WelcomeActivity, not this activity.
			Intent shortcutIntent = new Intent(getApplicationContext(),
					WelcomeActivity.class);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			// 快捷方式的图标
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
					SuperMainActivity.this, R.drawable.ic_launcher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			sendBroadcast(shortcut);
			SPUtil.set(getApplicationContext(), "shortCut", "1");
		}
		natework();
	}

	private void init() {
		rb_mydata = (RadioButton) findViewById(R.id.rb_mydata);
		rb_busline = (RadioButton) findViewById(R.id.rb_busline);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_search = (RadioButton) findViewById(R.id.rb_search);
		rb_more = (RadioButton) findViewById(R.id.rb_more);
	}

	private void textColor() {
		rb_mydata.setTextColor(getResources().getColor(R.color.gey_ziti));
		rb_busline.setTextColor(getResources().getColor(R.color.gey_ziti));
		rb_home.setTextColor(getResources().getColor(R.color.gey_ziti));
		rb_search.setTextColor(getResources().getColor(R.color.gey_ziti));
		rb_more.setTextColor(getResources().getColor(R.color.gey_ziti));
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Launching the home intent moves the app to the background while this activity stays
			// alive; returning true consumes the key so super never finishes it.
			Intent intent = new Intent(Intent.ACTION_MAIN); 
			 intent.addCategory(Intent.CATEGORY_HOME); 
			 startActivity(intent);
			return true;
		}
		// 如果不是back键正常响应
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The update check runs only when connected, shows no progress dialog, and ignores transport
	 * failures.
	 */
	private void natework() {
		if (CommonUtils.isNetWorkConnected(this)) {

			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("itype", "2");
			params.addBodyParameter("istatus", "5");
			http.send(HttpRequest.HttpMethod.POST, URLUtil.update(), params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									boolean success = oJsonObject
											.getBoolean("success");
									if (success) {
										JSONObject jsonObjectUser = oJsonObject
												.getJSONObject("version");
										// A non-numeric versionCode makes parseInt throw, which
										// lands in the catch and shows the unknown-error toast.
										StaticValues.serverVersionCode = Integer
												.parseInt(jsonObjectUser
														.getString("versionCode"));
										StaticValues.serverVersionName = jsonObjectUser
												.getString("vname");
										StaticValues.apk_url = jsonObjectUser
												.getString("url");
										// The installed version is read for a literal package
										// name; if no package by that name is installed,
										// getPackageInfo throws and the catch handles it.
										StaticValues.localVersionCode = context
												.getPackageManager()
												.getPackageInfo(
														"com.dalvilix.mybus", 0).versionCode;
										// The dialog is always built, but it is shown only when
										// the version test below passes.
										final Dialog builder = new Dialog(
												context, R.style.dialog);
										View v = LayoutInflater.from(context)
												.inflate(R.layout.dialog_find,
														null);
										TextView tv_tipps = (TextView) v
												.findViewById(R.id.tv_tipps);
										Button btn_yes = (Button) v
												.findViewById(R.id.btn_yes);
										Button btn_no = (Button) v
												.findViewById(R.id.btn_no);
										tv_tipps.setText(jsonObjectUser
												.getString("intro"));
										builder.setContentView(v);
										btn_yes.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												// The StaticValues fields set above for this
												// response are in place before UpdataService is
												// started.
												Intent updateIntent = new Intent(
														context,
														UpdataService.class);
												startService(updateIntent);
												builder.dismiss();
											}
										});
										btn_no.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												builder.dismiss();
											}
										});
										// Example: installed versionCode 12 and server versionCode
										// 13 with a non-empty url shows the dialog; equal codes,
										// or an empty url, leave it hidden.
										if (StaticValues.localVersionCode < StaticValues.serverVersionCode
												&& !StaticValues.apk_url
														.equals("")) {
											builder.setCanceledOnTouchOutside(true);
											builder.show();
										}

									}

								} catch (Exception e) {
									Toast.makeText(context, "未知异常",
											Toast.LENGTH_SHORT).show();
								}

							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTabIconByTag();
	}

	/**
	 * Rechecks the scan button only when the current tab tag is "搜索"; any other tag leaves the
	 * radio state unchanged.
	 */
	private void updateTabIconByTag() {
		String currTag = SuperMainActivity.tabHost.getCurrentTabTag();
		if (currTag.equals("搜索")) {
			rb_search.setChecked(true);
			return;
		}
	}
}
