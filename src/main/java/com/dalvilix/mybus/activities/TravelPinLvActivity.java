/*
 * Lets the user pick a travel frequency from a server-supplied list and returns the choice to the
 * caller. onCreate binds the views, attaches an adapter over the list field, then posts a request.
 * The reply's listtravel object is turned into key/value maps, appended in reverse iteration order
 * and pushed to the adapter. Tapping a row sets result code CHOICE_TRAVEL with the extras travelId
 * and travel, then finishes. Back finishes without setting a result.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.TravelPinLvAdapter;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TravelPinLvActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private ListView listView;
	private Context context;
	private DialogTools dialogTools;
	private List<Map<String, Object>> list;
	private TravelPinLvAdapter adapter;
	/**
	 * Passed to setResult as the result code (2), not as a request code, so the caller tells this
	 * screen's answer apart by that value.
	 */
	private int CHOICE_TRAVEL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_travel_pin_lv);

		initView();
		setListener();
		tv_title3.setText("出行频率");
		// The adapter is given the same list instance that onItemClick indexes, so row positions
		// and list indices stay aligned.
		adapter = new TravelPinLvAdapter(context, list);
		listView.setAdapter(adapter);
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<>();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void natework() {
		if (CommonUtils.isNetWorkConnected(this) == false) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			// No body parameters are sent; the whole list comes from the URL alone.
			http.send(HttpRequest.HttpMethod.POST, URLUtil.ChuOrLinesType(),
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									boolean success = oJsonObject
											.getBoolean("success");
									if (success) {
										String srtMap = oJsonObject.getString("listtravel");
										// The listtravel string is parsed again as its own object,
										// whose entries become rows in the map's iteration order.
										Map<String,Object> TypeMap = JSON.parseObject(srtMap);
										Iterator<Map.Entry<String, Object>> it = TypeMap.entrySet().iterator();
										List<Map<String,Object>> list_c = new ArrayList<>();
										while (it.hasNext()) {  
											Map<String,Object> travelMaps = new HashMap<>();
											Map.Entry entry = it.next();  
									        String travelKey = entry.getKey().toString();  
									        // A null value would throw here on toString and end in
									        // the catch with the unknown-error toast.
									        String travelValue = entry.getValue().toString();  
											travelMaps.put("key", travelKey);
											travelMaps.put("value", travelValue);
											list_c.add(travelMaps);
									   }  
										// Walks the collected rows backwards. Example: if
										// iteration yields A, B, C, the list receives C, B, A.
										for (int i = list_c.size() - 1; i > -1; i--) {
											  // natework runs once from onCreate, so list starts
											  // empty and the reply is not appended twice.
											  list.add(list_c.get(i));
										}

										adapter.setData(list);
									}
									 else {
										Toast.makeText(context,
												oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
											.show();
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
						public void onFailure(HttpException error,
								String msg) {
							StaticValues.errorToast(TravelPinLvActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes list directly, so the key and value returned are those of the
		// tapped row.
		Map<String, Object> map = list.get(position);
		Intent intent = new Intent();
		// The map key becomes travelId and its value becomes the travel label for the caller.
		intent.putExtra("travelId", map.get("key").toString());
		intent.putExtra("travel", map.get("value").toString());
		setResult(CHOICE_TRAVEL, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		default:
			break;
		}
	}

}
