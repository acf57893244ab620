/*
 * Loads the signed-in user's group data once, on creation, and shows it in one list whose meaning
 * depends on the reply's usertype field. natework posts the stored userId. The callback either
 * fills list through JiTuanUserAdapter (usertype "1") or fills list_lines through
 * JiTuanUserLinesAdapter (usertype "2"). Only the second case attaches the item click listener, so
 * onItemClick always indexes list_lines. The loading dialog opened in onStart is closed on the
 * success, parse-error and failure paths.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

/**
 * @Title: JiTuanUserActivity 用户集团信息
 */
public class JiTuanUserActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private Context context;
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private JiTuanUserAdapter adapter;
	private ListView lv_user;
	/**
	 * Rows for the usertype "1" view; only the network callback fills them.
	 */
	private List<JiTuanModel> list ;
	/**
	 * Rows for the usertype "2" view; onItemClick reads them by list position, so the lines
	 * adapter must show this same list.
	 */
	private List<JiTuanLinesModel> list_lines ;
	private DialogTools dialogTools;// 显示加载对话框
	private JiTuanUserLinesAdapter adapter_lines;
	private String rows="10"   ;
	private int page=1;
	private String time;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ji_tuan_user);

		initView();
		setListener();
		natework();			
		
	}

	/**
	 * @Title: initView
	 * @Description: 获取自定义控件ID
	 */
	private void initView() {

		context=this;	
		dialogTools=new DialogTools();
		list =new ArrayList<JiTuanModel>();
		list_lines =new ArrayList<JiTuanLinesModel>();
		ll_back3 = (LinearLayout)findViewById(R.id.ll_back3);
		tv_title3 = (TextView)findViewById(R.id.tv_title3);
		lv_user = (ListView)findViewById(R.id.lv_user);
	}
	
	/**
	 * @Title: setListener
	 * @Description: 控件添加监听事件
	 */
	private void setListener() {
		ll_back3.setOnClickListener(this);
	}
/**
 * Sends one POST with the userId from SPUtil as the id body field; without a connection it only
 * shows a toast and the list stays empty.
 */
private void  natework(){
		
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", SPUtil.get(context,"userId"));
			// Built only for the log line below; the request itself sends id as a POST body field,
			// not in the query string.
			String   url =URLUtil.JiTuan()+"?id="+SPUtil.get(context,"userId");
			Log.e("url",url);
			http.send(HttpRequest.HttpMethod.POST,URLUtil.JiTuan() , params,				
					new RequestCallBack<String>() {
				
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
													
						}
				
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									// A missing success field unboxes null, and a missing usertype
									// makes equals throw; both land in the catch below as the
									// unknown-error toast.
									if (oJsonObject.getBoolean("success")) {
										if(oJsonObject.getString("usertype").equals("1")){
										tv_title3.setText("集团用户");
										// The adapter is attached before the rows are parsed;
										// setData after the loop hands it the filled list.
										adapter =new JiTuanUserAdapter(context, list);
										lv_user.setAdapter(adapter);
										JSONArray  jsonArray=oJsonObject.getJSONArray("list");
										if(jsonArray.size()!=0){
											for(int i=0;i<jsonArray.size();i++){
												list.add((JiTuanModel) jsonArray.getObject(i,
														JiTuanModel.class));
											}
										}							
										adapter.setData(list);
										}else if(oJsonObject.getString("usertype").equals("2")){
											// Only this branch registers the item click listener,
											// so the group-user list of usertype "1" does not
											// react to taps.
											lv_user.setOnItemClickListener(JiTuanUserActivity.this);
											tv_title3.setText("线路列表");
											adapter_lines =new JiTuanUserLinesAdapter(context, list_lines);
											lv_user.setAdapter(adapter_lines);
											JSONArray  jsonArray=oJsonObject.getJSONArray("list");
											if(jsonArray.size()!=0){
												for(int i=0;i<jsonArray.size();i++){
													list_lines.add((JiTuanLinesModel) jsonArray.getObject(i,
															JiTuanLinesModel.class));
												}
											}
											adapter_lines.setData(list_lines);
										}
									} else {
										String msg = oJsonObject.getString("msg");
										Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
									}	
									// Reached for both usertypes and for any other value; an
									// unrecognised usertype leaves the list empty and shows no
									// message.
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常",Toast.LENGTH_SHORT).show();								
								}
								
							}else {
								Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT)
								.show();
							}
						}
						
				
						@Override
						public void onStart() {
							dialogTools.showDialog(context);							
						}
				
						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(JiTuanUserActivity.this, error);
							dialogTools.dismissDialog();
						}
			});
		}
		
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
      // Opens the line details for the tapped row and adds jituan=true, which the launch of the
      // same screen from LineListByBusActivity does not set.
      Intent intent=new Intent(context, LinesDetailsActivity.class);
      intent.putExtra("orderid", list_lines.get(position).getId());
      intent.putExtra("jituan", true);
      startActivity(intent);
	}
	
	
}
