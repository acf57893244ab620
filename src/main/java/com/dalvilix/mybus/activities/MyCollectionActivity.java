/*
 * Shows the signed-in user's saved lines in a swipeable list. The list is fetched from the server
 * when the screen opens, and each row can be deleted by swiping or opened by tapping. onCreate
 * must run initView before anything else, because it creates the shared list and the context that
 * the adapter, listeners and network callbacks all use. The list field is the single source of row
 * data: the fetch adds to it, a delete removes from it, and each change is pushed to the adapter
 * through setData. Both requests are POSTs that show a progress dialog while they run and report
 * failures with toasts.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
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
import com.dalvilix.mybus.adapter.MyCollectionAdapter;
import com.dalvilix.mybus.listview.SwipeMenu;
import com.dalvilix.mybus.listview.SwipeMenuCreator;
import com.dalvilix.mybus.listview.SwipeMenuItem;
import com.dalvilix.mybus.listview.SwipeMenuListView;
import com.dalvilix.mybus.listview.SwipeMenuListView.OnMenuItemClickListener;
import com.dalvilix.mybus.model.MyCollectionModel;
import com.dalvilix.mybus.refresh.PullToRefreshView;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends Activity implements OnClickListener,
    OnItemClickListener {
  /**
   * Created in initView and shared by both requests, so only one progress dialog is shown or
   * dismissed at a time.
   */
  private DialogTools dialogTools;
  /**
   * Backing data for the adapter; row positions from clicks and swipe menus index straight into
   * it.
   */
  private List<MyCollectionModel> list;
  private MyCollectionAdapter adapter;
  private LinearLayout ll_back3;
  private TextView tv_title3;
  private SwipeMenuListView lv_collection;
  private PullToRefreshView main_pull_refresh_view_collection;
  /**
   * Set to this activity in initView; it must be set before the adapter and requests that use it
   * are created.
   */
  private Context context;
  private String time;
  /**
   * Sent as the maximum number of rows the server returns, together with page.
   */
  private String rows = "100";
  private int page = 1;

  private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initView runs before the adapter is built, because both list and context are still null
    // until it does.
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_my_collection);
    initView();
    setListener();

    tv_title3.setText("我的收藏");
    adapter = new MyCollectionAdapter(context, list);
    lv_collection.setAdapter(adapter);

    // Called only after the adapter is attached, because the success callback calls
    // adapter.setData.
    natework();
  }

  private void initView() {
    context = this;
    dialogTools = new DialogTools();
    list = new ArrayList<MyCollectionModel>();

    ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
    tv_title3 = (TextView) findViewById(R.id.tv_title3);
    lv_collection = (SwipeMenuListView) findViewById(R.id.lv_collection);

  }

  private void setListener() {
    ll_back3.setOnClickListener(this);
    lv_collection.setMenuCreator(creator);
    lv_collection.setOnItemClickListener(this);

    lv_collection
        .setOnMenuItemClickListener(new OnMenuItemClickListener() {
          @Override
          public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The position is taken before the request so the model matches the row that was
            // swiped.
            MyCollectionModel model = list.get(position);
            switch (index) {
              // The creator adds only one menu item, so index 0 is always the delete button.
              case 0:// delete
                nateworkDel(model.getId(), position);
                break;

            }
          }
        });

  }

  // Define menu item
  SwipeMenuCreator creator = new SwipeMenuCreator() {
    @Override
    public void create(SwipeMenu menu) {
      SwipeMenuItem deleteItem = new SwipeMenuItem(
          getApplicationContext());
      deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
          0x25)));
      // The width is in pixels; for example, 90 dp on a screen with density 2.0 becomes 180 px.
      deleteItem.setWidth(dp2px(90));
      deleteItem.setIcon(R.drawable.content_discard2);
      menu.addMenuItem(deleteItem);
    }
  };

  /**
   * Converts dp to pixels using the current display metrics and drops any fraction when casting to
   * int.
   */
  private int dp2px(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getResources().getDisplayMetrics());
  }

  /**
   * Loads the saved lines. Without a network connection it only shows a toast and sends nothing.
   */
  private void natework() {
    if (!CommonUtils.isNetWorkConnected(this)) {

      Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
    } else {
      HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
      RequestParams params = new RequestParams();
      params.addBodyParameter("userId", SPUtil.get(
          context, "userId"));// userId
      params.addBodyParameter("rows", rows);// 最多返回条数
      // The int page is sent as text, so page 1 becomes "1".
      params.addBodyParameter("page", page + "");// 页数
      http.send(HttpRequest.HttpMethod.POST, URLUtil.MyCollection(),
          params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
              dialogTools.showDialog(context);
            }

            @Override
            public void onLoading(long total, long current,
                boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
              if (null != responseInfo) {
                try {
                  com.alibaba.fastjson.JSONObject oJsonObject = JSONObject
                      .parseObject(responseInfo.result);
                  // If the success key is missing, unboxing the null Boolean throws, and the catch
                  // below handles it like malformed JSON.
                  if (oJsonObject.getBoolean("success")) {
                    JSONArray jsonArray = oJsonObject
                        .getJSONArray("collectionlist");
                    if (jsonArray.size() != 0) {
                      // Each item is appended to list without clearing it first, so the rows from
                      // every successful fetch are added after the existing ones.
                      for (int i = 0; i < jsonArray.size(); i++) {
                        list.add((MyCollectionModel) jsonArray
                            .getObject(
                                i,
                                MyCollectionModel.class));
                      }
                      // An empty collectionlist leaves both the list and the adapter unchanged.
                      adapter.setData(list);
                    }
                  } else {
                    Toast.makeText(context,
                        oJsonObject.getString("msg"),
                        Toast.LENGTH_SHORT).show();
                  }
                  dialogTools.dismissDialog();
                } catch (Exception e) {
                  dialogTools.dismissDialog();
                  Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
                      .show();
                }
              } else {
                Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
              // Transport failures are shown by StaticValues.errorToast and do not go through the
              // JSON handling above.
              StaticValues.errorToast(MyCollectionActivity.this, error);
              dialogTools.dismissDialog();
            }
          });
    }

  }

  /**
   * Deletes one saved line on the server. The position is final so the callback can remove the
   * same row once the server reports success.
   */
  private void nateworkDel(String id, final int position) {
    if (!CommonUtils.isNetWorkConnected(this)) {

      Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
    } else {
      HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
      RequestParams params = new RequestParams();
      params.addBodyParameter("userId", SPUtil.get(
          context, "userId"));// userId
      // Unlike the fetch, the delete request also sends the stored loginkey.
      params.addBodyParameter("loginkey", SPUtil.get(
          context, "loginkey"));// loginkey
      params.addBodyParameter("collectionId", id);// 收藏id
      http.send(HttpRequest.HttpMethod.POST,
          URLUtil.MyCollectionDel(), params,
          new RequestCallBack<String>() {

            @Override
            public void onStart() {
              dialogTools.showDialog(context);
            }

            @Override
            public void onLoading(long total, long current,
                boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
              if (null != responseInfo) {
                try {
                  com.alibaba.fastjson.JSONObject oJsonObject = JSONObject
                      .parseObject(responseInfo.result);
                  if (oJsonObject.getBoolean("success")) {
                    Toast.makeText(context,
                        oJsonObject.getString("msg"),
                        Toast.LENGTH_SHORT).show();
                    // The local row is removed only after the server returns success true, so a
                    // failed delete leaves the list as it was.
                    list.remove(position);
                    // Removing the item shifts every later row down by one index, and setData
                    // refreshes the adapter so clicks keep matching the rows shown.
                    adapter.setData(list);
                  } else {
                    Toast.makeText(context,
                        oJsonObject.getString("msg"),
                        Toast.LENGTH_SHORT).show();
                  }
                  dialogTools.dismissDialog();
                } catch (Exception e) {
                  dialogTools.dismissDialog();
                  Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
                      .show();
                }
              } else {
                Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
              StaticValues.errorToast(MyCollectionActivity.this, error);
              dialogTools.dismissDialog();
            }
          });
    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    Intent intent = new Intent(context, LinesDetailsActivity.class);
    // The line's lineId is passed under the extra key "orderid", which is the key
    // LinesDetailsActivity reads.
    intent.putExtra("orderid", list.get(position).getLineId());
    startActivity(intent);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The back area in the title bar closes this screen.
      case R.id.ll_back3:
        finish();
        break;

      default:
        break;
    }
  }
}
