/*
 * Fills one ListView from a server reply, choosing the adapter and row model by the reply's
 * "usertype". onCreateView inflates the layout and calls initData, which posts the saved userId.
 * When the type is "1", rows are JiTuanModel items shown through JiTuanUserAdapter. When it is
 * "2", rows are JiTuanLinesModel items shown through JiTuanUserLinesAdapter, and this fragment
 * receives item clicks. A progress dialog covers the request.
 */
package com.dalvilix.mybus.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.JiTuanUserAdapter;
import com.dalvilix.mybus.adapter.JiTuanUserLinesAdapter;
import com.dalvilix.mybus.model.JiTuanLinesModel;
import com.dalvilix.mybus.model.JiTuanModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class AllFragment extends Fragment implements OnItemClickListener{

	/**
	 * The host activity, set in onCreateView before initData runs; the callbacks use it for toasts
	 * and the dialog.
	 */
	private Context context;
	private DialogTools dialogTools = new DialogTools();
	/**
	 * Each list is held by this fragment and handed to its adapter; a reload clears and refills
	 * the same list instance.
	 */
	private List<JiTuanModel> lists = new ArrayList<JiTuanModel>();
	private List<JiTuanLinesModel> list_lines = new ArrayList<JiTuanLinesModel>();
	
	private ListView lv_line;
	private JiTuanUserLinesAdapter adapter_lines;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout params are not applied.
		View mView = inflater.inflate(R.layout.fragment_mine_apply, null);

		context = getActivity();
		lv_line = (ListView)mView.findViewById(R.id.lv);
		
		// Runs on every view creation, so coming back to this fragment fetches the data again.
		initData();

		return mView;
	}

	private void initData() {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// 获取数据
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			// 数据
			RequestParams params = new RequestParams();
			// The user id travels in the POST body. The query-string URL built below is only
			// logged; the request itself goes to the plain address.
			params.addBodyParameter("id", SPUtil.get(context, "userId"));

			String url = URLUtil.JiTuan() + "?id="+ SPUtil.get(context, "userId");
			Log.e("url", url);

			http.send(HttpRequest.HttpMethod.POST, URLUtil.JiTuan(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										// usertype is compared as a string. If the key is missing,
										// getString returns null, equals throws, and the catch
										// shows the generic error toast. Any other value leaves
										// the list unchanged.
										if(oJsonObject.getString("usertype").equals("1")){
											// The adapter is created and attached before the rows
											// load; setData afterwards hands it the filled list.
											JiTuanUserAdapter adapter = new JiTuanUserAdapter(context, lists);
											lv_line.setAdapter(adapter);
											
				
											JSONArray jsonArray = oJsonObject.getJSONArray("list");
											// A recreated view loads again, so the old rows go first.
											lists.clear();
											if (jsonArray.size() != 0) {
												for (int i = 0; i < jsonArray.size(); i++) {
													// getObject maps each array element onto the model
													// class.
													lists.add(jsonArray.getObject(i,JiTuanModel.class));
												}
											}
											adapter.setData(lists);
											
										}else if(oJsonObject.getString("usertype").equals("2")){
											adapter_lines = new JiTuanUserLinesAdapter(context, list_lines);
											lv_line.setAdapter(adapter_lines);
											// Only the lines view registers item clicks.
											lv_line.setOnItemClickListener(AllFragment.this);
											
				
											JSONArray jsonArray = oJsonObject.getJSONArray("list");
											list_lines.clear();
											if (jsonArray.size() != 0) {
												for (int i = 0; i < jsonArray.size(); i++) {
													list_lines.add(jsonArray.getObject(i,JiTuanLinesModel.class));
												}
											}
											adapter_lines.setData(list_lines);
										}
									} else {
										// A duration of 0 equals Toast.LENGTH_SHORT.
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
									}
									// Reached after either usertype branch or a false success, so
									// the dialog closes on every parsed reply.
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常",
											Toast.LENGTH_SHORT).show();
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
							StaticValues.errorToast(getActivity(), error);
							// Closed here because onSuccess does not run after a failure.
							dialogTools.dismissDialog();
						}
					});
		}
	}

	/**
	 * Called only for the usertype "2" list, the only one registered for item clicks.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
