/*
 * Runs the settings screen: a push-notification switch, an update check, cache clearing, a rating
 * link, feedback, logout and back. The push state is stored as "1" or "0" under "istui"; setStart
 * reads it into the istui field and draws the switch, and a tap posts the new value to the server,
 * writing it to storage only when the server reports success. The update check posts to the update
 * endpoint, keeps the returned version data in StaticValues and offers a dialog that starts
 * UpdataService when the server version code is higher than the installed one. Cache clearing goes
 * through PopupWindowSex and reports back through handler after a fixed two-second wait.
 */
package com.dalvilix.mybus.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DataCleanManager;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.DialogTools_clear;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;
import com.dalvilix.mybus.utils.UpdataService;
import com.dalvilix.mybus.utils.UpdateManager;

/**
 * @ClassName: MySetUpActivity
 * @Description: 我的设置界面
 * 
 */
public class MySetUpActivity extends Activity implements OnClickListener {
	/** 上下文对象 */
	private Context context;
	/** 返回值上一界面的按钮 */
	private LinearLayout ll_back3;
	/** 标题 */
	private TextView tv_title3;
	/** 消息推送按钮 */
	private ImageView img_xxts;
	/** 检查更新 */
	private RelativeLayout rl_updata;
	/** 清楚缓存 */
	private RelativeLayout rl_qchc;
	/** 给我们个评价 */
	private RelativeLayout rl_zhpj;
	/** 意见反馈 */
	private RelativeLayout rl_yjfk;
	/** 退出按钮 */
	private RelativeLayout rl_tuichu;
	/** 总界面 */
	private LinearLayout ly_allmy;
	/** 对话框 */
	private DialogTools dialogTools;
	UpdateManager manager;
	/**
	 * Push state as text, "1" on and "0" off; setStart loads it from storage and the switch tap
	 * flips it.
	 */
	private String istui = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my);
		initView();
		setListener();
		tv_title3.setText("我的设置");
		setStart();
	}

	/**
	 * 初始化控件布局
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ly_allmy = (LinearLayout) findViewById(R.id.ly_allmy);
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		img_xxts = (ImageView) findViewById(R.id.img_xxts);
		rl_updata = (RelativeLayout) findViewById(R.id.rl_updata);
		rl_qchc = (RelativeLayout) findViewById(R.id.rl_qchc);
		rl_zhpj = (RelativeLayout) findViewById(R.id.rl_zhpj);
		rl_yjfk = (RelativeLayout) findViewById(R.id.rl_yjfk);
		rl_tuichu = (RelativeLayout) findViewById(R.id.rl_tuichu);
	}

	/**
	 * 设置视图监听
	 */
	private void setListener() {
		ll_back3.setOnClickListener(this);
		img_xxts.setOnClickListener(this);
		rl_updata.setOnClickListener(this);
		rl_qchc.setOnClickListener(this);
		rl_zhpj.setOnClickListener(this);
		rl_yjfk.setOnClickListener(this);
		rl_tuichu.setOnClickListener(this);
	}

	/**
	 * 判断消息推送的状态
	 */
	private void setStart() {
		// An empty stored value counts as on: istui becomes "1" and the on image is shown, but
		// nothing is written, so storage stays empty until a toggle succeeds. Any value other than
		// "", "1" or "0" leaves the image as it was.
		istui = SPUtil.get(context, "istui");
		if (istui.equals("") || istui == null) {
			istui = "1";
			img_xxts.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.turn_on));
		} else {
			if (istui.equals("1")) {
				img_xxts.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.turn_on));
			} else if (istui.equals("0")) {
				img_xxts.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.turn_off));
			}
		}
	}

	/**
	 * Blanks the stored user id, real name and login key; the push switch in onClick treats an
	 * empty "userId" as signed out.
	 */
	private void setNull() {
		SPUtil.set(context, "userId", "");
		SPUtil.set(context, "real_name", "");
		SPUtil.set(context, "loginkey", "");
	}

	/**
	 * type is the new push state, sent as iscanpush; only on success is it stored under "istui"
	 * and the switch redrawn. Without a network nothing is sent and the stored state is unchanged.
	 */
	private void natework(final String type) {
		if (!CommonUtils.isNetWorkConnected(MySetUpActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id",
					SPUtil.get(context, "userId"));
			params.addBodyParameter("iscanpush", type);
			http.send(HttpMethod.POST, URLUtil.isTui(),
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
										SPUtil.set(context, "istui", type);
										setStart();
									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(MySetUpActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	/**
	 * 提示user是否退出
	 */
	@SuppressLint("NewApi")
	private void showSuccess() {
		// Asks for logout confirmation: yes blanks the stored login data through setNull and
		// closes this screen, no only closes the dialog, and touches outside do not cancel it.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(context).inflate(
				R.layout.dialog_one, null);
		dialog.setContentView(dialog_view);
		Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog_view.findViewById(R.id.btn_no);
		TextView tv_tips = (TextView) dialog_view.findViewById(R.id.tv_tips);
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNull();
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_xxts:// 消息推送
			// Without a stored user id, the tap opens LoginActivity instead of toggling.
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				// istui is flipped and sent, then setStart reloads istui from storage, so the
				// field and the image keep the stored state until onSuccess stores the new one.
				// For example, with "1" stored the tap sends "0", the switch stays on, and it
				// turns off after success.
				if (istui.equals("1")) {
					istui = "0";
					natework(istui);
				} else if (istui.equals("0")) {
					istui = "1";
					natework(istui);
				}
				setStart();
			}
			break;
		case R.id.rl_updata:// 检查更新
			natework();
			break;
		case R.id.rl_qchc:// 清除缓存
			// The constructor itself shows the popup at the bottom of ly_allmy.
			new PopupWindowSex(context, ly_allmy);
			break;
		case R.id.rl_zhpj:// 给我们评价
			Intent it = new Intent();
			it.setAction("android.intent.action.VIEW");
			// Opens StaticValues.downloadurl with a VIEW intent, so whichever app handles that
			// address shows it.
			Uri content_url = Uri.parse(StaticValues.downloadurl);
			it.setData(content_url);
			startActivity(it);
			break;
		case R.id.rl_yjfk:// 意见反馈
			Intent intentYjfk = new Intent(context, YjfkActivity.class);
			startActivity(intentYjfk);
			break;
		case R.id.rl_tuichu:// 退出
			showSuccess();
			break;
		case R.id.ll_back3:// 返回上一界面
			finish();
			break;
		}
	}

	/**
	 * 获取当前版本号和服务器版本号对比
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(MySetUpActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("itype", "2");
			params.addBodyParameter("istatus", "5");
			http.send(HttpMethod.POST, URLUtil.update(),
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								if (responseInfo != null) {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										JSONObject jsonObjectUser = oJsonObject
												.getJSONObject("version");
										// Version data goes into static fields of StaticValues, so
										// it outlives this screen; versionCode arrives as text and
										// is parsed, so a non-numeric value falls into the catch.
										StaticValues.serverVersionCode = Integer
												.parseInt(jsonObjectUser
														.getString("versionCode"));
										StaticValues.serverVersionName = jsonObjectUser
												.getString("vname");
										StaticValues.apk_url = jsonObjectUser
												.getString("url");
										// The local code is read from the package
										// "com.dalvilix.mybus"; if the app's package name differs this
										// throws and the check ends silently.
										StaticValues.localVersionCode = context
												.getPackageManager()
												.getPackageInfo(
														"com.dalvilix.mybus", 0).versionCode;
										// The dialog is built before the version comparison but
										// shown only when an update is due.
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
										btn_yes.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Yes starts UpdataService with no extras and closes
												// the dialog.
												Intent updateIntent = new Intent(
														context,
														UpdataService.class);
												startService(updateIntent);
												builder.dismiss();
											}
										});
										btn_no.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
											}
										});
										// Example: installed 12 and server 13 with a non-empty url
										// shows the dialog; server 13 with an empty url shows
										// nothing; server 12 or lower shows the already-latest
										// toast.
										if (StaticValues.localVersionCode < StaticValues.serverVersionCode) {
											if (!StaticValues.apk_url
													.equals("")) {
												builder.setCanceledOnTouchOutside(true);
												builder.show();
											}
										} else {
											Toast.makeText(context, "已经是最新版本!",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							} catch (Exception e) {
								// Any parse or lookup error ends here with the generic toast; a
								// reply with success false shows nothing at all.
								Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(MySetUpActivity.this, error);
						}
					});
		}
	}

	void isUpdate(String versionCode) {
		int locationvesionCode = manager.getVersionCode(this);
		int serviceCode = Integer.valueOf(versionCode);
		Log.e("YQY", "versionCode" + serviceCode);
		if (serviceCode <= locationvesionCode) {
			Toast.makeText(this, "已经是最新版本!", Toast.LENGTH_SHORT).show();
		} else {
			manager.checkUpdate();
		}
	}

	/**
	 * 清除缓存的弹窗框
	 * 
	 */
	public class PopupWindowSex extends PopupWindow {

		/**
		 * The popup builds, sizes and shows itself during construction, so creating one is all a
		 * caller does; a background drawable is set along with setOutsideTouchable(true), which
		 * older Android versions need before outside touches dismiss a popup.
		 */
		@SuppressLint("NewApi")
		public PopupWindowSex(final Context mContext, View parent) {

			super(mContext);
			try {
				View view = View.inflate(mContext, R.layout.activity_clearhc,
						null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.fade_ins));
				setWidth(WindowManager.LayoutParams.FILL_PARENT);
				setHeight(WindowManager.LayoutParams.FILL_PARENT);
				setBackgroundDrawable(new BitmapDrawable());
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();

				LinearLayout ly_clearing = (LinearLayout) view
						.findViewById(R.id.ly_clearing);
				LinearLayout ly_clear_del = (LinearLayout) view
						.findViewById(R.id.ly_clear_del);

				// 清除缓存
				ly_clearing.setOnClickListener(new OnClickListener() {

					@SuppressLint("SdCardPath")
					@Override
					public void onClick(View v) {

						try {
							// The popup closes first, then the clearing dialog opens and
							// clearAllCache runs on the main thread; the worker thread only waits
							// two seconds before posting what=1 to handler, which closes that
							// dialog.
							PopupWindowSex.this.dismiss();

							// Kept in a field so handler can reach the same dialog and close it.
							dialogTools_clear = new DialogTools_clear();
							dialogTools_clear.showDialog(mContext);

							DataCleanManager.clearAllCache(MySetUpActivity.this);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(2 * 1000);

										Message msg = new Message();
										msg.what = 1; // 消息(一个整型值)
										msg.obj = "清除成功"; // 消息(一个任意对象)
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				// Cancel only closes the popup; no cache is touched.
				ly_clear_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						PopupWindowSex.this.dismiss();
					}
				});
			} catch (Exception e) {
			}

		}
	}

	/** 加载数据提示 */
	private DialogTools_clear dialogTools_clear;

	/**
	 * Created on the main thread as a field initializer, this Handler uses that thread's looper,
	 * so handleMessage may touch dialogs and toasts; only what == 1 is acted on, with msg.obj as
	 * the toast text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialogTools_clear.dismissDialog();
				Toast.makeText(context, msg.obj.toString(), 1000).show();
			}
			super.handleMessage(msg);
		}
	};

}
