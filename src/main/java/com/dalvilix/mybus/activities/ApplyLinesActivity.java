/*
 * Serves as the page shown when a route search finds no bus, and lets the user apply for a new
 * line between the searched start and end points. The start and end names, coordinates and city id
 * come from the launching intent and are shown in the title and message. The departure time is
 * picked in a wheel dialog, the frequency comes back from TravelPinLvActivity, and the mileage is
 * typed in. On submit, these fields plus the stored userId and loginkey are posted to
 * URLUtil.ApplyLines(). The JSON reply either opens a success dialog that closes the page or shows
 * its message as a toast.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.time.ScreenInfo;
import com.dalvilix.mybus.time.WheelMain;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.FormatTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 搜索班车结果——失败
 */
public class ApplyLinesActivity extends Activity implements OnClickListener {

    private Context context;
    private LinearLayout ll_back3;            //返回
    private TextView tv_title3;               //标题
    private TextView tv_linesname;            //线路名称
    private TextView tv_time;                 //发车时间
    private EditText tv_licheng;              //大约里程
    private TextView tv_pinlv;                //出行频率
    private TextView tv_content;              //文字描述
    private LinearLayout ly_submit;            //提交申请
    private LinearLayout ly_cxss;              //重新搜索
    private WheelMain wheelMain;              //日历
    private DialogTools dialogTools;          //加载框
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String start = "";                    //开始点名称
    private String end = "";                    //结束点名称
    private String start_longitude = "";        //开始点经度
    private String start_latitude = "";            //开始点维度
    private String end_longitude = "";            //结束点经度
    private String end_latitude = "";            //结束点维度
    private String cityId = "";                    //城市ID
    /**
     * Holds the time part of the wheel's value exactly as returned, without the zero padding that
     * the label gets; it stays empty until a time is confirmed, and submit is refused while it is
     * empty.
     */
    private String travelTime = "";                //发车时间
    /**
     * Used both as the request code for TravelPinLvActivity and as the result code it must return,
     * so a reply is only accepted when both equal 2.
     */
    private int CHOICE_TRAVEL = 2;                 //出行频率请求值
    private String travel = "";                 //出行频率
    /**
     * Sent as travelFrequence instead of the visible label; it stays empty until a frequency is
     * returned, and submit is refused while it is empty.
     */
    private String travelId = "";               //出行频率ID

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, or a null intent, leaves the earlier frequency and
        // label untouched.
        if (requestCode == CHOICE_TRAVEL && resultCode == CHOICE_TRAVEL) {
            if (data != null) {
                travel = data.getStringExtra("travel");
                travelId = data.getStringExtra("travelId");
                tv_pinlv.setText(travel);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features that are requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //此句能隐藏应用标题
        setContentView(R.layout.activity_lines_result_noing);
        // 接收参数
        this.start = getIntent().getStringExtra("start");
        this.end = getIntent().getStringExtra("end");
        start_longitude = getIntent().getStringExtra("start_longitude");
        start_latitude = getIntent().getStringExtra("start_latitude");
        end_latitude = getIntent().getStringExtra("end_latitude");
        end_longitude = getIntent().getStringExtra("end_longitude");
        cityId = getIntent().getStringExtra("cityId");
        // initView must come before setListener and the setText calls below, because they use the
        // views it looks up.
        initView();
        setListener();
        this.tv_title3.setText("搜索结果");
        this.tv_linesname.setText("发车路线:" + start + "到" + end);
        this.tv_content.setText("亲，很抱歉未能搜索到从" + start + "到" + end + "的班车。您可以提供申请，达到一定人数后，我们将为您开通。");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Dialogs, toasts and SPUtil calls all use this field, so it must be set before any click
        // handler runs.
        context = this;
        dialogTools = new DialogTools();
        ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);
        tv_linesname = (TextView) findViewById(R.id.tv_linesname);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_licheng = (EditText) findViewById(R.id.tv_licheng);
        tv_pinlv = (TextView) findViewById(R.id.tv_pinlv);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
        ly_cxss = (LinearLayout) findViewById(R.id.ly_cxss);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        ll_back3.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_pinlv.setOnClickListener(this);
        ly_submit.setOnClickListener(this);
        ly_cxss.setOnClickListener(this);
    }

    /**
     * 发车时间选择
     */
    private void showTimeDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.show_time_dialog, null);
        dialog.setContentView(dialog_view);
        Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
        Button btn_no = (Button) dialog_view.findViewById(R.id.btn_no);
        ScreenInfo screenInfo = new ScreenInfo(context);
        wheelMain = new WheelMain(dialog_view, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), and it is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, h, m);
        btn_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String time = wheelMain.getTime();
                String time3;
                String time2;
                String[] times = time.split(" ");
                // Only index 1 does anything, so this just takes the second space-separated token
                // when there is one; with no space, travelTime keeps its earlier value.
                for (int i = 0; i < times.length; i++) {
                    switch (i) {
                        case 1:
                            travelTime = times[1];
                            break;
                        default:
                            break;
                    }
                }
                // Both parts must parse as integers, or parseInt throws inside this handler.
                String[] timeh = travelTime.split(":");
                time2 = timeh[0];
                time3 = timeh[1];
                // Pads single digits for display only. For example, a time token "9:5" stays "9:5"
                // in travelTime, while the label shows "09:05".
                if (Integer.parseInt(timeh[0]) < 10) {
                    timeh[0] = "0" + timeh[0];
                    time2 = timeh[0];
                }
                if (Integer.parseInt(timeh[1]) < 10) {
                    timeh[1] = "0" + timeh[1];
                    time3 = timeh[1];
                }
                tv_time.setText(time2 + ":" + time3);
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Stops taps outside the dialog from closing it, so only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 错误 成功提示框
     */
    private void showSuccess(String type, String content) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.show_success_dialog, null);
        dialog.setContentView(dialog_view);
        Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
        ImageView img_tips = (ImageView) dialog_view.findViewById(R.id.img_tips);
        TextView tv_tips = (TextView) dialog_view.findViewById(R.id.tv_tips);
        // Only "1" and "2" set an icon and text; any other type shows the dialog with its layout
        // defaults. The shown code only passes "1".
        if (type.equals("1")) {
            //成功
            img_tips.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_suc));
            tv_tips.setText(content);
        } else if (type.equals("2")) {
            //错误
            img_tips.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_er));
            tv_tips.setText(content);
        }
        btn_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Confirming also finishes the activity, so after a successful application the
                // user goes back to the previous screen.
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 申请开通班车
     */
    private void natework(String licheng) {
        // Without a connection, nothing is sent and no loading dialog appears.
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
            RequestParams params = new RequestParams();
            // The user id and login key are read from SPUtil; onClick checks that userId is not
            // empty before this method is reached.
            params.addBodyParameter("userId", SPUtil.get(context, "userId"));
            params.addBodyParameter("startAddress", start);
            params.addBodyParameter("startX", start_longitude);
            params.addBodyParameter("startY", start_latitude);
            params.addBodyParameter("endAddress", end);
            params.addBodyParameter("endX", end_longitude);
            params.addBodyParameter("endY", end_latitude);
            // Sends the unpadded time token, not the label text.
            params.addBodyParameter("travelTime", travelTime);
            params.addBodyParameter("travelFrequence", travelId);
            params.addBodyParameter("km", licheng);
            params.addBodyParameter("cityId", cityId);
            params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
            http.send(HttpRequest.HttpMethod.POST, URLUtil.ApplyLines(), params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo != null) {
                        try {
                            // A body that is not valid JSON, or one with no usable success flag,
                            // throws here and is handled by the catch below.
                            JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
                            if (oJsonObject.getBoolean("success")) {
                                // The server's msg becomes the dialog text; closing that dialog
                                // ends the activity.
                                showSuccess("1", oJsonObject.getString("msg"));
                            } else {
                                // On a false success flag, the page stays open so the user can
                                // change the fields and submit again.
                                Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after either branch, so the loading dialog from onStart is
                            // closed on both outcomes.
                            dialogTools.dismissDialog();
                        } catch (Exception e) {
                            dialogTools.dismissDialog();
                            Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    // Shows the loading dialog when the request starts; onSuccess and onFailure
                    // dismiss it.
                    dialogTools.showDialog(context);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // StaticValues.errorToast reports the HTTP error, then the loading dialog is
                    // closed.
                    StaticValues.errorToast(ApplyLinesActivity.this, error);
                    dialogTools.dismissDialog();
                }
            });
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back3:
                finish();
                break;

            case R.id.tv_time:                            //发车时间弹出
                showTimeDialog();
                break;

            case R.id.tv_pinlv:                           //出行频率
                Intent intentPl = new Intent(context, TravelPinLvActivity.class);
                // The chosen frequency arrives in onActivityResult under the "travel" and
                // "travelId" extras.
                startActivityForResult(intentPl, CHOICE_TRAVEL);
                break;

            case R.id.ly_submit:                          //提交申请
                // An empty stored userId counts as logged out; it opens LoginActivity instead of
                // submitting, and the form keeps its values.
                if (SPUtil.get(context, "userId").equals("")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The checks below run in order and only the first failure is reported. A
                    // non-numeric entry is also cleared, and the request is only sent once the
                    // mileage passes both the numeric and integer checks.
                    String licheng = tv_licheng.getText().toString().trim();
                    if (!FormatTools.isNumeric(licheng)) {
                        Toast.makeText(context, "请输入数字", Toast.LENGTH_SHORT).show();
                        tv_licheng.setText("");
                    } else if (travelTime.equals("")) {
                        Toast.makeText(context, "请选择发车时间！", Toast.LENGTH_SHORT).show();
                    } else if (travelId.equals("")) {
                        Toast.makeText(context, "请选择出行频率！", Toast.LENGTH_SHORT).show();
                    } else if (licheng.equals("")) {
                        Toast.makeText(context, "请填写行驶里程！", Toast.LENGTH_SHORT).show();
                    } else if (!FormatTools.isInteger(licheng)) {
                        Toast.makeText(context, "请填写正确的行驶里程！", Toast.LENGTH_SHORT).show();
                    } else {
                        natework(licheng);
                    }
                }
                break;

            case R.id.ly_cxss:                            //重新搜索
                // Re-searching just finishes this page, the same as the back button, returning to
                // whatever screen launched it.
                finish();
                break;

            default:
                break;
        }
    }


}
