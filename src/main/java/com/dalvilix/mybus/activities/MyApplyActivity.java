/*
 * Lists the current user's line applications in a SwipeMenuListView, where each row can be swiped
 * to show a delete button. The list field is shared state: the adapter displays it, natework
 * appends the server rows to it, and nateworkDel removes an entry by position once the server
 * confirms. onCreate must build the adapter after initView has created the list, and only then
 * start the fetch. Both requests show the shared loading dialog in onStart and dismiss it on
 * failure and on every success-side outcome except a null response.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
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
import com.dalvilix.mybus.adapter.MyApplyAdapter;
import com.dalvilix.mybus.listview.SwipeMenu;
import com.dalvilix.mybus.listview.SwipeMenuCreator;
import com.dalvilix.mybus.listview.SwipeMenuItem;
import com.dalvilix.mybus.listview.SwipeMenuListView;
import com.dalvilix.mybus.model.MyApplyModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplyActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_title3;
	private LinearLayout ll_back3;
	
	private Context context;
	private DialogTools dialogTools;
	private ListView lv_apply;
	private LinearLayout ly_noing;
	private MyApplyAdapter adapter;
	
	/**
	 * Menu clicks report an adapter position that is used directly as an index here, so this list
	 * and the adapter's rows must stay in the same order.
	 */
	private List<MyApplyModel> list;
	/**
	 * rows is already a string because it goes straight into a body parameter, while page is
	 * turned into text at send time; for example, 1 becomes "1".
	 */
	private String rows="10";
	private int page=1;

	// step 1. create a MenuCreator
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		// The creator adds exactly one item, so that item's index is 0, which is the only case
		// onMenuItemClick handles.
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
					0x25)));
			// set item width
			deleteItem.setWidth(dp2px(90));
			// set a icon
			deleteItem.setIcon(R.drawable.content_discard2);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_apply);
		
		initView();
		setListener();
		tv_title3.setText("我的申请");
		
		// list is already a non-null empty ArrayList here, because initView creates it before the
		// adapter is built.
		adapter=new MyApplyAdapter(context, list);
		lv_apply.setAdapter(adapter);

		natework();
	}

	private void initView() {
		context=this;
		dialogTools = new DialogTools();
		
		list=new ArrayList<MyApplyModel>();
		
		ll_back3=(LinearLayout) findViewById(R.id.ll_back3);
		tv_title3=(TextView) findViewById(R.id.tv_title3);
		// The field is typed as ListView, so setListener has to cast it back to SwipeMenuListView
		// to register the creator and click listener.
		lv_apply=(SwipeMenuListView) findViewById(R.id.lv_apply);
		ly_noing=(LinearLayout) findViewById(R.id.ly_noing);
		
	}
	
	private void setListener() {
		ll_back3.setOnClickListener(this);
		
		// set creator
		((SwipeMenuListView) lv_apply).setMenuCreator(creator);
		
		((SwipeMenuListView) lv_apply).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The model is taken from the position at swipe time, and that same position is
				// passed on, so nateworkDel can remove the matching entry later.
				MyApplyModel model=list.get(position);
				switch (index){
				case 0:
					nateworkDel(model.getId(),position);// 删除申请
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * applyDimension multiplies by the screen density, and the int cast truncates the result; for
	 * example, 90 dp at density 1.5 gives 135 px, and at 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	//申请
	private void natework() {
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
		RequestParams params = new RequestParams();
		// The user id comes from SPUtil storage; the list request sends no loginkey, unlike the
		// delete request.
		params.addBodyParameter("userId", SPUtil.get(context, "userId"));
		params.addBodyParameter("applyType", StaticValues.MyApply);
		params.addBodyParameter("rows", rows);
		params.addBodyParameter("page", page+"");
		http.send(HttpRequest.HttpMethod.POST, URLUtil.MyApply(), params, new RequestCallBack<String>() {
	    	@Override
			public void onLoading(long total, long current, boolean isUploading) {
	    	}
	    	@Override
	    	public void onSuccess(ResponseInfo<String> responseInfo) {
	    		if(responseInfo!=null){
	    			try {
	    				JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
	    				if(oJsonObject.getBoolean("success")){
							JSONArray jsonArray = oJsonObject.getJSONArray("applylinelist");
	    					// A missing "applylinelist" makes jsonArray null, and the size call
	    					// then throws into the catch, which shows the generic toast.
	    					if(jsonArray.size() != 0){
	    						ly_noing.setVisibility(View.GONE);
	    						// Each element is converted into a MyApplyModel and appended to
	    						// the existing list, so earlier entries are kept rather than
	    						// replaced.
	    						for (int i = 0; i < jsonArray.size(); i++) {
									list.add(jsonArray.getObject(i, MyApplyModel.class));
	    						}
	    						// The same list instance is handed back to the adapter so it can
	    						// redraw with the new rows.
	    						adapter.setData(list);
	    					}else{
	    						// An empty array shows the ly_noing placeholder and leaves the
	    						// list as it was.
	    						ly_noing.setVisibility(View.VISIBLE);
	    					}
	    				}else{
	    					Toast.makeText(MyApplyActivity.this.context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
	    				}
	    				dialogTools.dismissDialog();
	    			} catch (Exception e) {
	    				dialogTools.dismissDialog();
	    				Toast.makeText(MyApplyActivity.this.context, "未知异常", Toast.LENGTH_SHORT).show();
	    			}
	    		}else{
	    			Toast.makeText(MyApplyActivity.this.context, "服务器异常", Toast.LENGTH_SHORT).show();
	    		}
	    	}
            @Override
            public void onStart() {
            	dialogTools.showDialog(MyApplyActivity.this.context);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
				StaticValues.errorToast(MyApplyActivity.this, error);
            	dialogTools.dismissDialog();
            }
		});
	}
	
	// 删除申请
	private void nateworkDel(String id,final int position) {
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SPUtil.get(context, "userId"));
		// Deletion sends the stored loginkey along with userId and the application id.
		params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
		params.addBodyParameter("applyLineId", id);
		http.send(HttpRequest.HttpMethod.POST, URLUtil.DelApply(), params, new RequestCallBack<String>() {
	    	@Override
			public void onLoading(long total, long current, boolean isUploading) {
	    	}
	    	@Override
	    	public void onSuccess(ResponseInfo<String> responseInfo) {
	    		if(responseInfo!=null){
	    			try {
	    				JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
	    				if(oJsonObject.getBoolean("success")){
	    					Toast.makeText(MyApplyActivity.this.context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
    						// The row is removed only after the server reports success; a failed
    						// or rejected delete leaves both the list and the view unchanged.
    						list.remove(position);
    						adapter.setData(list);
	    				}else{
	    					Toast.makeText(MyApplyActivity.this.context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
	    				}
	    				dialogTools.dismissDialog();
	    			} catch (Exception e) {
	    				dialogTools.dismissDialog();
	    				Toast.makeText(MyApplyActivity.this.context, "未知异常", Toast.LENGTH_SHORT).show();
	    			}
	    		}else{
	    			Toast.makeText(MyApplyActivity.this.context, "服务器异常", Toast.LENGTH_SHORT).show();
	    		}
	    	}
            @Override
            public void onStart() {
            	dialogTools.showDialog(MyApplyActivity.this.context);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
				// errorToast reports the HTTP error and the dialog is then dismissed, while the
				// list stays as it was.
				StaticValues.errorToast(MyApplyActivity.this, error);
            	dialogTools.dismissDialog();
            }
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// ll_back3 is the only view given this listener, so any other view falls to the empty
		// default case.
		case R.id.ll_back3:
			finish();
			break;

		default:
			break;
		}
	}
}
