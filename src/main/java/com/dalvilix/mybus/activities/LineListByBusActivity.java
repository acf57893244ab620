/*
 * Lists the lines served by one bus, identified by the bus_id intent extra, and opens
 * LinesDetailsActivity for a tapped line. onCreate sets up an empty list and adapter first.
 * natework then posts bus_id to URLUtil.findlinesBybusid() and appends each listlines entry from
 * the reply as a BusLinesByModel. The item click handler indexes the same list the adapter was
 * given, which keeps tapped rows and their data in step.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.BusLinesByAdapter;
import com.dalvilix.mybus.model.BusLinesByModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: LineListByBusActivity   根据车辆ID获取线路列表
 */
public class LineListByBusActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Context context;
	private TextView tv_title;
	private LinearLayout ll_back;
	private ListView lv_line;
	private DialogTools dialogTools;// 显示加载对话框
	private BusLinesByAdapter adapter;
	private List<BusLinesByModel> list ;
	private String bus_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_line_list_by_bus);
		// Read before natework, which posts it as the bus_id field; it is not checked for null or
		// empty.
		bus_id=getIntent().getStringExtra("bus_id");
		initView();
		setLisener();
		tv_title.setText("线路列表");
		list=new ArrayList<BusLinesByModel>();
		// Attached before any data arrives, so the ListView starts empty; setData in the callback
		// refreshes it with the filled list.
		adapter=new BusLinesByAdapter(context, list);
		lv_line.setAdapter(adapter);
		natework();
	}
	
	private void initView() {
		context=this;
		dialogTools=new DialogTools();
		tv_title=(TextView) findViewById(R.id.tv_title3);
		ll_back=(LinearLayout) findViewById(R.id.ll_back3);
		// The list uses the content_view id, while the header reuses the ll_back3 and tv_title3
		// ids shared with the other screens.
		lv_line=(ListView) findViewById(R.id.content_view);
	}
	
	private void setLisener() {
		ll_back.setOnClickListener(this);
		lv_line.setOnItemClickListener(this);
	}
	
	private  void  natework(){
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
           
			
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("bus_id", bus_id);	
			http.send(HttpRequest.HttpMethod.POST,URLUtil.findlinesBybusid() , params,				
					new RequestCallBack<String>() {
				
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
													
						}
				
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										JSONArray  jsonArray=oJsonObject.getJSONArray("listlines");
										// An empty listlines array leaves the list empty but still
										// calls setData; a missing key makes jsonArray null, so
										// size() throws and ends in the unknown-error toast.
										if(jsonArray.size()!=0){
											for(int i=0;i<jsonArray.size();i++){
													list.add((BusLinesByModel) jsonArray.getObject(i,
															BusLinesByModel.class));
											}
										}							
										adapter.setData(list);																	
					
									} else {
										String msg = oJsonObject.getString("msg");
										Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
									}	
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
							StaticValues.errorToast(context, error);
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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
       Intent i=new Intent(context, LinesDetailsActivity.class);
       // Passes the tapped line's id under the orderid key, the same key JiTuanUserActivity uses
       // for this screen.
       i.putExtra("orderid", list.get(position).getLine_id());
       startActivity(i);
	}
 
 
}
