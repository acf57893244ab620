/*
 * Edits the signed-in user's profile: name, address, gender and email. initView fills the fields
 * from values stored with SPUtil, and the popup sets the shared gender code and its label. onClick
 * checks the input and then calls natework, which posts the trimmed values with the stored userId
 * and loginkey. On a successful reply it stores the new values locally and closes the screen. The
 * gender field is shared state: initView and the popup write it, and natework reads it when it
 * builds the request.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class XinXiXiuGaiActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back3;
	private TextView tv_title3;
	private EditText et_name;
	private EditText et_address;
	private TextView tv_sex;
	private EditText et_email;
	private LinearLayout ly_submit;
	private TextView tv_user;
	private Context context;
	private LinearLayout ly_all;
	/**
	 * Sent as the "gender" body field: the stored gender, or "3" when none is stored.
	 */
	private String gender = "3";

	private DialogTools dialogTools;

	/**
	 * initView must run before setListener, because the listeners are attached to the views that
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xin_xi_xiu_gai);
		initView();
		setListener();
		tv_title3.setText("信息修改");
	}

	/**
	 * context is assigned first because every SPUtil read below uses it.
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ly_all = (LinearLayout) findViewById(R.id.ly_all);
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		et_name = (EditText) findViewById(R.id.et_name);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		et_email = (EditText) findViewById(R.id.et_email);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
		tv_user = (TextView) findViewById(R.id.tv_user);
		et_name.setText(SPUtil.get(context, "real_name"));
		et_address.setText(SPUtil.get(context, "et_address"));
		String sexstr = SPUtil.get(context, "tv_sex");
		// The stored label is mapped to the numeric code the server expects. For example, a stored
		// "女士" gives gender "2". An empty or unknown label leaves the default "3".
		if (!sexstr.equals("")) {
			if (sexstr.equals("男士") ) {
				gender = "1";
			}
			if (sexstr.equals("女士") ) {
				gender = "2";
			}
			if (sexstr.equals("保密") ) {
				gender = "3";
			}
		}
		
	
		// The stored label is shown as it is.
		tv_sex.setText(SPUtil.get(context, "tv_sex"));
		et_email.setText(SPUtil.get(context, "et_email"));
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}

		/**
		 * Callers pass values that are already trimmed and checked. When offline, only a toast is
		 * shown and nothing is sent. onStart opens the progress dialog, and onSuccess or onFailure
		 * closes it.
		 */
		private void natework(final String name, final String address, final String email) {
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			} else {
				HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", SPUtil.get(context, "userId"));
				params.addBodyParameter("address", address);
				params.addBodyParameter("email",email);
				params.addBodyParameter("realName", name);
				params.addBodyParameter("loginkey", SPUtil.get(context,"loginkey"));
				// gender is read when the request is built, so it reflects the most recent popup
				// choice.
				params.addBodyParameter("gender", gender);
				
				http.send(HttpRequest.HttpMethod.POST, URLUtil.XinXixg(),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								if (responseInfo != null) {
									try {
										JSONObject oJsonObject = JSONObject
												.parseObject(responseInfo.result);
										// On success the reply's msg is shown and the new values
										// are stored for the next time this screen opens. The
										// gender label is not stored here, because the popup
										// already stored it when it was picked. The name is read
										// again from the field rather than taken from the name
										// argument.
										if (oJsonObject.getBoolean("success")) {
											Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
											SPUtil.set(context, "real_name", et_name.getText().toString());
											
											SPUtil.set(context, "et_address", address);
											SPUtil.set(context, "et_email", email);
											// The screen closes only on success, so on a refusal
											// the user's edits stay on screen for another try.
											finish();
											
										}else {
											Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
										}
										dialogTools.dismissDialog();
									} catch (Exception e) {

										// Any exception while parsing or reading the reply ends up
										// here. It closes the dialog and shows a generic message.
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
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onStart() {

								dialogTools.showDialog(context);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On a transport failure, StaticValues builds the error toast, and
								// the dialog is then closed.
								StaticValues.errorToast(XinXiXiuGaiActivity.this, error);

								dialogTools.dismissDialog();
							}
						});
			}
		}


	/**
	 * For the submit button the order of checks matters. First, a blank name (for example "  ",
	 * which trims to "") stops with a toast. Next, an empty email is allowed, but a non-empty one
	 * must pass FormatTools.isEmail. Only then is a request sent.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		case R.id.tv_sex:

			// The popup shows itself from its constructor, anchored to the root layout, so the
			// instance is not kept.
			new PopupWindowSex(context, ly_all);
			break;
		case R.id.ly_submit:
		String name = et_name.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(context, "请填写真实姓名！",
					Toast.LENGTH_SHORT).show();
			break;
		}
		if (!email.equals("")) {
			if (!FormatTools.isEmail(email)) {
				Toast.makeText(context, "请填写正确的邮箱！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		natework(name, address, email);
			break;
		default:
			break;
		}

	}

	/**
	 * A full-size popup for choosing gender, shown at the bottom of the given parent. Each choice
	 * sets the activity's gender code and the shown label, and stores the label under "tv_sex" at
	 * once, before the profile is submitted. The codes 1, 2 and 3 match the mapping in initView.
	 */
	public class PopupWindowSex extends PopupWindow {
		public PopupWindowSex(Context mContext, View parent) {
			super(mContext);

			// Any exception while inflating, showing or wiring the popup is caught and ignored.
			try {
				View view = View.inflate(mContext, R.layout.sex_pop, null);

				view.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.fade_ins));
				setWidth(LayoutParams.FILL_PARENT);
				setHeight(LayoutParams.FILL_PARENT);
				// Setting a background drawable together with setOutsideTouchable lets a touch
				// outside the content dismiss the popup.
				setBackgroundDrawable(new BitmapDrawable());
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();
				LinearLayout ly_baom=(LinearLayout) view.findViewById(R.id.ly_baom);
				LinearLayout ly_man = (LinearLayout) view
						.findViewById(R.id.ly_man);
				LinearLayout ly_women = (LinearLayout) view
						.findViewById(R.id.ly_women);
				LinearLayout ly_pop_del = (LinearLayout) view
						.findViewById(R.id.ly_pop_del);

				ly_man.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gender = "1";
						tv_sex.setText("男士");
						SPUtil.set(context, "tv_sex", tv_sex.getText().toString());
						
						dismiss();
					}
				});
				ly_women.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gender = "2";
						tv_sex.setText("女士");
						SPUtil.set(context, "tv_sex", tv_sex.getText().toString());
						dismiss();
					}
				});
				ly_baom.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gender = "3";
						tv_sex.setText("保密");
						SPUtil.set(context, "tv_sex", tv_sex.getText().toString());
						dismiss();
					}
				});
				// The close row dismisses the popup without changing the gender or the label.
				ly_pop_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dismiss();
					}
				});
			} catch (Exception e) {
			}
		}
	}
}
