/*
 * Shows a list of line types loaded by one POST request, and when the user taps one, hands its id
 * and name back to the calling activity and closes. onCreate runs initView first because
 * setListener, the title and the adapter all use the fields it assigns. The activity, its adapter
 * and the request callback share one list: the callback appends parsed models to it, and
 * onItemClick reads it by row position. The result goes back with code 3 rather than RESULT_OK.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.LinesTypeAdapter;
import com.dalvilix.mybus.model.LinesTypeModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择线路类型
 * @ClassName: LinesTypeActivity
 */
public class LinesTypeActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context context;
    private LinearLayout ll_back3;
    private TextView tv_title3;
    private ListView listView;
    private LinesTypeAdapter adapter;
    private List<LinesTypeModel> list;
    private DialogTools dialogTools;

    /**
     * Sent as the result code in onItemClick, so the caller has to test for 3 and not RESULT_OK.
     */
    private int CHOICE_LINESTYPE = 3;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lines_type);
        initView();
        setListener();
        tv_title3.setText("线路类型");
        // The adapter gets the same list that the callback fills later, so at this point it shows
        // no rows.
        adapter = new LinesTypeAdapter(context, list);
        listView.setAdapter(adapter);
        // The request starts only after the adapter exists, so the callback's adapter.setData
        // never meets a null adapter; natework runs once per onCreate.
        natework();
    };

    /**
     * 初始化View
     */
    private void initView() {
        context = this;
        dialogTools = new DialogTools();
        list = new ArrayList<LinesTypeModel>();

        ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);

        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * 添加监听
     */
    private void setListener() {
        ll_back3.setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }

    private void natework(

    ) {
        // With no connection there is only a toast: no request is sent and the list stays empty.
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
            // Sends a POST with no body parameters; the callback methods run on the UI thread, so
            // they can touch views directly.
            http.send(HttpRequest.HttpMethod.POST, URLUtil.ChuOrLinesType(),
                    new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A null response only shows a toast; this branch does not call
                            // dismissDialog.
                            if(responseInfo !=null){
                                try {
                                    com.alibaba.fastjson.JSONObject oJsonObject = JSONObject
                                            .parseObject(responseInfo.result);
                                    // If "success" is missing, getBoolean returns null and
                                    // unboxing it throws; the catch below then shows the
                                    // unknown-error toast.
                                    if(oJsonObject.getBoolean("success")){
                                        JSONArray jsonArray = oJsonObject.getJSONArray("listtype");
                                        // An empty "listtype" array leaves both the list and the
                                        // adapter unchanged.
                                        if(jsonArray.size() !=0){
                                            for(int i=0;i<jsonArray.size();i++){
                                                // Each element is mapped onto LinesTypeModel by
                                                // field name and appended, so row i of the adapter
                                                // is element i of the response.
                                                list.add((LinesTypeModel) jsonArray.getObject(i, LinesTypeModel.class));
                                            }
                                            adapter.setData(list);
                                        }
                                    }else{
                                        Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs after both the success path and the server-message
                                    // path, closing the dialog that onStart opened.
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
                            // Opens the progress dialog before the request goes out; onSuccess and
                            // onFailure close it.
                            dialogTools.showDialog(context);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            StaticValues.errorToast(LinesTypeActivity.this, error);
                            dialogTools.dismissDialog();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position indexes the shared list directly, which works because the adapter was given
        // that same list.
        LinesTypeModel model = list.get(position);
        Intent intent = new Intent();
        intent.putExtra("linestypeId", model.getId());
        intent.putExtra("linestype", model.getPname());
        // The caller reads the extras "linestypeId" and "linestype" from this intent.
        setResult(CHOICE_LINESTYPE, intent);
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
