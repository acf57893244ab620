/*
 * Shows the bus lines of one line type in a pull-to-refresh list, loading them 10 rows at a time
 * by POST. The type id and title come from the intent extras "id" and "pname". Pulling up waits
 * one second, moves the page counter forward and appends the next page. Pulling down clears the
 * list and reloads from page 1. A load that fails moves the counter back, so the next pull asks
 * for the same page again. Tapping a row opens LinesDetailsActivity for that line.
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
import com.dalvilix.mybus.adapter.BusLinesAdapter;
import com.dalvilix.mybus.model.BusLinesModel;
import com.dalvilix.mybus.refresh.PullToRefreshView;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 线路类型列表
 * @ClassName: LinesTypeListActivity
 */
public class LinesTypeListActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private Context context;
    private LinearLayout ll_back3;
    private TextView tv_title3;

    private PullToRefreshView main_pull_refresh_view_line;
    private ListView lv_linetype;
    private BusLinesAdapter adapter;
    private List<BusLinesModel> list;
    private DialogTools dialogTools;

    /**
     * Replaced in onCreate by the "id" extra, or by null if the caller did not send it; it goes to
     * the server as "linetype".
     */
    private String id = "";
    private String pname = "";
    /**
     * Page size, kept as a string because body parameters are strings.
     */
    private String rows = "10";
    /**
     * Page number starting at 1; it is shared by natework and both refresh handlers, e.g. two
     * pulls up from the first load make it 3.
     */
    private int page = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lines_type_list);
        id = getIntent().getStringExtra("id");
        pname = getIntent().getStringExtra("pname");
        initView();
        setListener();
        tv_title3.setText(pname);
        // The adapter holds the shared list, which is still empty here; the second argument is
        // passed as null.
        adapter = new BusLinesAdapter(context, null, list);
        lv_linetype.setAdapter(adapter);
        natework();
    };

    /**
     * 初始化View
     */
    private void initView() {
        context = this;
        dialogTools = new DialogTools();
        list = new ArrayList<BusLinesModel>();

        ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);

        main_pull_refresh_view_line = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_line);

        lv_linetype = (ListView) findViewById(R.id.lv_linetype);
    }

    /**
     * 添加监听
     */
    private void setListener() {
        ll_back3.setOnClickListener(this);
        lv_linetype.setOnItemClickListener(this);
        main_pull_refresh_view_line.setOnFooterRefreshListener(this);
        main_pull_refresh_view_line.setOnHeaderRefreshListener(this);
    }

    private void natework(

    ) {
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            if (page > 1) page--; // a page not loaded is asked for again
        } else {
            HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
            RequestParams params = new RequestParams();
            // Filters by the city id held in StaticValues, so the result depends on whichever city
            // was chosen elsewhere.
            params.addBodyParameter("cityid", StaticValues.ChoiceCityId);// 当前城市ID
            params.addBodyParameter("linetype", id);// 线路类型id
            params.addBodyParameter("rows", rows);// 分页每页数量
            // The counter is read when the request is built, so the footer handler has to
            // increment it before calling natework.
            params.addBodyParameter("page", page + "");// 页码
            http.send(HttpRequest.HttpMethod.POST, URLUtil.TypeLines(), params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A null response only shows a toast; unlike onFailure, this branch
                            // leaves the page counter and the dialog as they are.
                            if(responseInfo !=null){
                                try {
                                    com.alibaba.fastjson.JSONObject oJsonObject = JSONObject
                                            .parseObject(responseInfo.result);
                                    // A missing "success" key unboxes a null Boolean and throws,
                                    // which lands in the catch below.
                                    if(oJsonObject.getBoolean("success")){
                                        JSONArray jsonArray = oJsonObject.getJSONArray("rows");
                                        // New rows are appended rather than replacing the old
                                        // ones, so pages add up, e.g. pages 1 and 2 give up to 20
                                        // rows.
                                        if(jsonArray.size() !=0){
                                            for(int i=0;i<jsonArray.size();i++){
                                                list.add((BusLinesModel) jsonArray.getObject(i, BusLinesModel.class));
                                            }
                                        }
                                        // Called even when the page is empty, so the adapter is
                                        // refreshed after every successful response.
                                        adapter.setData(list);
                                    }else{
                                        Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                    dialogTools.dismissDialog();
                                } catch (Exception e) {
                                    dialogTools.dismissDialog();
                                    Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStart() {
                            dialogTools.showDialog(context);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            StaticValues.errorToast(LinesTypeListActivity.this, error);
                            dialogTools.dismissDialog();
                            // Undoes the footer handler's increment, e.g. a failed page 3 sets the
                            // counter back to 2, and the next pull up asks for 3 again; page 1 is
                            // never lowered.
                            if (page > 1) page--;
                        }
                    });
        }
    }

    /**
     * Pattern for the "last refreshed" text that the header shows, formatted with Locale.CHINA.
     */
    private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
    private String time;

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // postDelayed runs the block on the UI thread after 1000 ms, so the footer indicator stays
        // visible for one second before the load starts.
        main_pull_refresh_view_line.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 结束刷新后加载下一页
                main_pull_refresh_view_line.onFooterRefreshComplete();
                // Moves forward with no check for a last page; a page with no rows just leaves the
                // list as it is.
                page = page + 1;
                natework();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same one-second delay as the footer, after which the header indicator is closed with the
        // current time.
        main_pull_refresh_view_line.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 更新数据
                time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
                        .format(new Date());
                main_pull_refresh_view_line.onHeaderRefreshComplete(time);
                // Clearing and notifying before the reload removes the old rows at once, and keeps
                // page 1 from being appended after what was already loaded.
                list.clear();
                adapter.notifyDataSetChanged();
                // Resetting to 1 means the next pull up fetches page 2 again, not the page after
                // the old end of the list.
                page = 1;
                natework();
            }
        }, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(context, LinesDetailsActivity.class);
        // Sends the tapped line's id under the key "orderid", found by indexing the shared list.
        intent.putExtra("orderid", list.get(position).getId());
        startActivity(intent);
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
