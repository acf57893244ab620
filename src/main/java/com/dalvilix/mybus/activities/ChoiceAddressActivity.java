/*
 * Lets the user pick a place by searching points of interest with the Baidu map SDK and returns
 * the chosen name and coordinates to the calling activity. onCreate reads the "type" extra,
 * creates the POI and suggestion searchers, and attaches a watcher so each edit of the address
 * field starts a city search. It then binds the list to infoList and fires an initial search
 * through getAdderss. Results arrive asynchronously in onGetPoiResult, which refills infoList and
 * refreshes the list; tapping a row sets a result code chosen by type and finishes.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAddressActivity extends Activity implements View.OnClickListener, OnGetPoiSearchResultListener, 
OnGetSuggestionResultListener{

	private Context context;
	private LinearLayout ll_back3;
	private TextView tv_title3;
	
	private AutoCompleteTextView et_address;
	private ListView listView;
	// 搜索相关
    private PoiSearch mPoiSearch = null;//poi搜索
    private SuggestionSearch mSuggestionSearch = null;//关键字搜索
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Shared by the adapter's getView/getCount and the item-click handler; only onGetPoiResult
     * changes it, and it calls notifyDataSetChanged after each change.
     */
    List<PoiInfo> infoList = new ArrayList<>();
    // 搜索页码
    private int load_Index = 0;
    private String type = "";
    /**
     * Result codes the caller uses to tell a start point (4) from an end point (5).
     */
    private int CHOICE_START =4, CHOICE_END =5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_address);
		// The caller must pass "type"; onItemClick calls type.equals on it.
		type = getIntent().getStringExtra("type");
		initView();
		// Cleared before the TextWatcher is attached below, so this does not start a search.
		et_address.setText("");
		tv_title3.setText("手动定位");
		
		mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        et_address.setAdapter(sugAdapter);
        
        et_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable cs) {
				// Searches in the city stored under "city" in SPUtil, whereas getAdderss uses
				// StaticValues.GetCity, so the first search and later ones may target different
				// cities.
				mPoiSearch
				.searchInCity(new PoiCitySearchOption().city(
						SPUtil.get(context,"city"))
						.keyword(et_address.getText().toString())
						.pageNum(load_Index));
			}
		});
        listView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Reuses convertView when the list offers one; each row shows the POI name and
				// address from infoList.
				View view = null;
				if(convertView==null){
					view = View.inflate(getApplicationContext(), R.layout.view_item_address, null);
				}else{
					view = convertView;
				}
				
				((TextView)view.findViewById(R.id.textView1)).setText(infoList.get(position).name);
				((TextView)view.findViewById(R.id.textView2)).setText(infoList.get(position).address);
				
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				// getItemId and getItem are placeholders; the click handler reads infoList by
				// position instead.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return infoList.size();
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				String address = infoList.get(position).name;
				// A POI without a location is returned with both coordinates as "0.0".
				Double longitude = 0.0, latitude = 0.0;
				if(infoList.get(position).location!=null){
					longitude = infoList.get(position).location.longitude;
					latitude = infoList.get(position).location.latitude;
				}
				
				Intent intent = new Intent();
				intent.putExtra("address", address);
				// Coordinates travel as strings via Double.toString, e.g. 116.4 becomes "116.4",
				// so the caller must parse them.
				intent.putExtra("longitude", longitude.toString());
				intent.putExtra("latitude", latitude.toString());
				// If type is neither value, no result is set and finish returns RESULT_CANCELED
				// with no data.
				if(type.equals("start")){
					setResult(CHOICE_START, intent);
				}else if(type.equals("end")){
					setResult(CHOICE_END, intent);
				}
				finish();
			}
		});
        getAdderss();
	}

	private void getAdderss() {
		// Falls back to 北京 when GetCity is null or empty; otherwise it drops 市, e.g. 上海市 becomes
		// 上海.
		String city = "北京";
		if(StaticValues.GetCity!=null && !StaticValues.GetCity.equals("")){
			city = StaticValues.GetCity.replace("市","");
		}
		mPoiSearch.searchInCity(new PoiCitySearchOption()
			.city(city)
			.keyword(et_address.getText().toString())
			.pageNum(load_Index));
	}
	
	private void initView() {
		context = this;
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		et_address = (AutoCompleteTextView) findViewById(R.id.et_address);
		listView = (ListView) findViewById(R.id.listView);
		ll_back3.setOnClickListener(this);
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ChoiceAddressActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
        	Toast.makeText(ChoiceAddressActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Clearing the field fires the TextWatcher, which starts another search with an empty
		// keyword.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ChoiceAddressActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
			et_address.setText("");
			return;
		}
		// Any other error code leaves infoList and the list unchanged.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Cleared before the null check, so a successful result with no POIs empties the
			// visible list.
			infoList.clear();
			Log.e("TAG", result.getAllPoi()+"");
			if (result.getAllPoi() == null) {
				BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
				adapter.notifyDataSetChanged();
				return;
			} else {
				infoList.addAll(result.getAllPoi());
				BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
				adapter.notifyDataSetChanged();
			}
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

}
