/*
 * Lets the user pick a city and a boarding and an alighting place, then searches for bus lines
 * between the two points. onClick opens ChoiceCityActivity or ChoiceAddressActivity for a result,
 * and onActivityResult copies the returned names and coordinates into fields. The city is also
 * stored through SPUtil and read back in onResume. A submit runs natework only when both address
 * labels are non-empty. A non-empty result list goes into StaticValues.list_search and opens
 * LinesResultActivity, while an unsuccessful search opens ApplyLinesActivity with the same places.
 * Back sends the user to the home screen, and Menu toggles an exit popup.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.LinesResultModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索线路界面
 */
public class SearchActivity extends Activity implements OnClickListener {
	private Context context;
	private DialogTools dialogTools;
	private PopupWindow popWindow;

	private TextView tv_title;
	private LinearLayout ll_back1;
	private LinearLayout ly_right1;
	private TextView tv_city;

	private TextView tv_upaddress;
	private TextView tv_downaddress;

	private LinearLayout ly_submit;

	/**
	 * Each constant is used both as the request code and as the expected result code.
	 * onActivityResult accepts a reply only when both codes equal the same constant and data is
	 * non-null, so a chooser has to return that code for its result to be used.
	 */
	private int CHOICE_CITY = 1;
	private int CHOICE_START = 4;
	private int CHOICE_END = 5;

	private String city = "";
	/**
	 * cityId starts as "1"; the stored city id replaces it on every resume, and the city chooser
	 * changes it.
	 */
	private String cityId = "1";

	/**
	 * Coordinates are kept as the strings the address chooser returns and are sent unchanged as
	 * start_x/start_y (longitude, latitude). They stay empty until a place is picked.
	 */
	private String start_address = "";
	private String start_longitude = "";
	private String start_latitude = "";

	private String end_address = "";
	private String end_longitude = "";
	private String end_latitude = "";

	private String typeResult = "";

	/**
	 * Each branch checks its own request code, so one call updates at most one of city, start or
	 * end. A reply with any other result code leaves the earlier values in place.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOICE_CITY && resultCode == CHOICE_CITY
				&& null != data) {
			city = data.getStringExtra("city");
			cityId = data.getStringExtra("cityId");
			// City name and id are saved under separate keys. onResume reads them back, so the
			// choice survives leaving and returning to this screen.
			SPUtil.set(this, "city", city);
			tv_city.setText(SPUtil.get(this, "city"));
			SPUtil.set(this, "cityid", cityId);
			tv_city.setText(SPUtil.get(this, "cityid"));
		}

		if (requestCode == CHOICE_START && resultCode == CHOICE_START
				&& null != data) {
			start_address = data.getStringExtra("address");
			start_longitude = data.getStringExtra("longitude");
			start_latitude = data.getStringExtra("latitude");
			tv_upaddress.setText(start_address);
		}
		if (requestCode == CHOICE_END && resultCode == CHOICE_END
				&& null != data) {
			end_address = data.getStringExtra("address");
			end_longitude = data.getStringExtra("longitude");
			end_latitude = data.getStringExtra("latitude");
			tv_downaddress.setText(end_address);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
		setListener();
		ll_back1.setVisibility(View.GONE);
		tv_title.setText("搜索线路");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume overwrites the label and cityId only once a city has been stored. Otherwise
		// cityId keeps its initial "1" or whatever the chooser last set.
		if (!SPUtil.get(this, "city").equals("")) {
			tv_city.setText(SPUtil.get(this, "city"));
			cityId = SPUtil.get(this, "cityid");
		}
	};

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back1 = (LinearLayout) findViewById(R.id.ll_back1);
		ly_right1 = (LinearLayout) findViewById(R.id.ly_right1);
		tv_title = (TextView) findViewById(R.id.tv_title1);
		tv_city = (TextView) findViewById(R.id.tv_city);

		tv_upaddress = (TextView) findViewById(R.id.tv_upaddress);
		tv_downaddress = (TextView) findViewById(R.id.tv_downaddress);

		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}

	private void setListener() {
		ly_right1.setOnClickListener(this);
		tv_upaddress.setOnClickListener(this);
		tv_downaddress.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}

	/**
	 * Posts cityid, a fixed first page of up to 100 rows, and both coordinate pairs, using a new
	 * HttpUtils with StaticValues.CONNTIMEOUT on each call. When offline it only shows a toast.
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(SearchActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("cityid", cityId);
			params.addBodyParameter("rows", "100");
			params.addBodyParameter("page", "1");
			params.addBodyParameter("start_x", start_longitude);
			params.addBodyParameter("start_y", start_latitude);
			params.addBodyParameter("end_x", end_longitude);
			params.addBodyParameter("end_y", end_latitude);
			http.send(HttpMethod.POST, URLUtil.Search(), params,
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
										List<LinesResultModel> list = new ArrayList<LinesResultModel>();
										JSONArray jsonArray = oJsonObject
												.getJSONArray("rows");
										// When success is true but "rows" is empty, no screen
										// opens and StaticValues.list_search is left unchanged,
										// although the address labels are still cleared below.
										if (jsonArray.size() != 0) {
											for (int i = 0; i < jsonArray
													.size(); i++) {
												// fastjson maps each row object onto a
												// LinesResultModel.
												LinesResultModel mModel = jsonArray
														.getObject(
																i,
																LinesResultModel.class);
												list.add(mModel);
											}
											// The old list object is emptied before the static
											// reference is replaced, so anything still holding
											// that old list sees it empty.
											if (StaticValues.list_search != null) {
												StaticValues.list_search.clear();
											}
											StaticValues.list_search = list;
											// The result screen gets the place names, both
											// coordinate pairs and the city id as extras,
											// alongside the list passed through StaticValues.
											Intent intentSou = new Intent(
													context,
													LinesResultActivity.class);
											intentSou
													.putExtra("start",
															start_address);
											intentSou
													.putExtra(
															"start_longitude",
															start_longitude);
											intentSou
													.putExtra(
															"start_latitude",
															start_latitude);
											intentSou.putExtra("end", end_address);
											intentSou
													.putExtra("end_longitude",
															end_longitude);
											intentSou
													.putExtra("end_latitude",
															end_latitude);
											intentSou.putExtra("cityId",
													cityId);
											startActivity(intentSou);
										}
									} else {
										// On an unsuccessful search the server's msg is shown
										// first, then ApplyLinesActivity opens with the same
										// extras as the result screen.
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
										Intent intentApply = new Intent(
												context,
												ApplyLinesActivity.class);
										intentApply
												.putExtra("start", start_address);
										intentApply
												.putExtra(
														"start_longitude",
														start_longitude);
										intentApply.putExtra(
												"start_latitude",
												start_latitude);
										intentApply.putExtra("end", end_address);
										intentApply.putExtra(
												"end_longitude", end_longitude);
										intentApply.putExtra(
												"end_latitude", end_latitude);
										intentApply.putExtra("cityId",
												cityId);
										startActivity(intentApply);
									}
									// Both labels are cleared after either outcome. Because submit
									// checks the label text rather than the coordinate fields, the
									// user must pick places again before the next search, while
									// the old coordinates stay in the fields until replaced.
									tv_upaddress.setText("");
									tv_downaddress.setText("");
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
							StaticValues.errorToast(SearchActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_right1:
			Intent intentCity = new Intent(context, ChoiceCityActivity.class);
			startActivityForResult(intentCity, CHOICE_CITY);
			break;
		case R.id.tv_upaddress:
			Intent intentStart = new Intent(context,
					ChoiceAddressActivity.class);
			intentStart.putExtra("type", "start");
			startActivityForResult(intentStart, CHOICE_START);
			break;
		case R.id.tv_downaddress:
			Intent intentEnd = new Intent(context, ChoiceAddressActivity.class);
			intentEnd.putExtra("type", "end");
			startActivityForResult(intentEnd, CHOICE_END);
			break;
		case R.id.ly_submit:
			// Validation reads the displayed label text, checking the boarding place before the
			// alighting place.
			if (tv_upaddress.getText().toString().equals("")) {
				Toast.makeText(context, "请填写上车地点！", Toast.LENGTH_SHORT).show();
			} else {
				if (tv_downaddress.getText().toString().equals("")) {
					Toast.makeText(context, "请填写下车地点！", Toast.LENGTH_SHORT)
							.show();
				} else {
					natework();
				}
			}
			break;
		}
	}

	/**
	 * 退出应用pop
	 */
	private void showExitPop() {
		// Builds a new popup from pop_exit on each call. Its exit option dismisses it and finishes
		// the activity; the other option dismisses it and drops the reference.
		View dialog_view = LayoutInflater.from(this).inflate(
				R.layout.pop_exit, null);
		LinearLayout ll_exit = (LinearLayout) dialog_view
				.findViewById(R.id.ll_exit);
		LinearLayout ly_pop_del = (LinearLayout) dialog_view
				.findViewById(R.id.ly_pop_del);
		ll_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				finish();
			}
		});
		ly_pop_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				popWindow = null;
			}
		});

		popWindow = new PopupWindow(dialog_view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Together with setOutsideTouchable, setting a background lets a touch outside the popup
		// dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation((View) findViewById(R.id.ly_alls), Gravity.BOTTOM, 0,
				0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press opens the home screen instead of finishing, so the activity stays in
		// its task. Repeated Back events from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent home = new Intent(Intent.ACTION_MAIN);  
            home.addCategory(Intent.CATEGORY_HOME);  
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            startActivity(home);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			// Menu toggles the popup: it builds a new one when none exists or the current one is
			// hidden, and otherwise dismisses it and clears the reference.
			if (null == popWindow || !popWindow.isShowing()) {
				showExitPop();
			} else {
				popWindow.dismiss();
				popWindow = null;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the handled Back and Menu presses so the default handling does
		// not also run.
		return true;
	}

}
