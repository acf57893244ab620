/*
 * Collects a rider's sign-up for one bus line (boarding stop, departure time and one or more
 * departure days) and posts it to the server. Intent extras supply the line id, name, route text
 * and a number for the calendar, and the last stop in StaticValues.list_zhan supplies the end
 * address. Picking a stop and a time goes through child screens via startActivityForResult, and a
 * returned time triggers getDaynatework, which fills totalList and yearsmonth. calendarDialogN
 * only opens once totalList has entries, so a time must be chosen before dates; it builds
 * str_dayid, which submit checks together with upId before natework sends everything.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dalvilix.mybus.model.CalenderModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;
import com.dalvilix.mybus.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 线路报名
 */
public class LinesRegistrationActivity extends Activity implements OnClickListener{
	/**
	 * 公共
	 */
	private  Context context;
	private  DialogTools dialogTools;
	/**
	 * 公共头部
	 */
	private LinearLayout ll_back2;
	private TextView tv_title2;
	private Button btn_right2;
	/**
	 * 页面控件
	 */
	private TextView tv_name;
	private RelativeLayout rl_start_address;
	private TextView tv_startaddress;
	private TextView tv_endaddress;
	private RelativeLayout rl_shike;
	private TextView tv_shike;
	private RelativeLayout rl_date;
	private TextView tv_date;
	private TextView tv_licheng;
	private TextView tv_bm;
	private TextView tv_dd;
	private LinearLayout ly_submit;
	
	/**
	 * 日历控件
	 */
	private CalendarView calendar;
	private TextView calendarCenter;
	private SimpleDateFormat format;
	/**
	 * Year and month from the server's dbdonetime, read as "yyyy-MM" by calendarDialogN to scroll
	 * the calendar to that month.
	 */
	private String yearsmonth;
	
	/**
	 * Null until getDaynatework succeeds; each entry pairs a day of the month with the server id
	 * of that departure date.
	 */
	private List<CalenderModel> totalList = null;
	/**
	 * 传值参数
	 */
	private String lineid="";
	private String srt_name="";
	private String start_address="";
	private String end_address="";
	private String srt_shike="";
	private String srt_day="";
	private String dqshike="";
	private String gongli="";
	/**
	 * Id of the chosen boarding stop; the empty string means none, and submit refuses to run then.
	 */
	private String upId="";
	/**
	 * 回掉参数
	 */
	private int CHOICE_DZ=1;
	private int CHOICE_SK=2;
	private String srtLines="";
	/**
	 * Read from the "number" extra (0 if absent) and handed to the calendar unchanged.
	 */
	private int number =0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stop picker result: name, stop id and distance are kept because natework later posts
		// them as start_address, siteid and order_km.
		if(requestCode==CHOICE_DZ&&resultCode==CHOICE_DZ&&data!=null){
			start_address=data.getStringExtra("address");
			upId=data.getStringExtra("upId");
			gongli=data.getStringExtra("gongli");
			tv_startaddress.setText(start_address);
			tv_licheng.setText(gongli+"公里");
		}
		// Time picker result: after showing the time, count and dqshike, the dates for this time
		// are fetched, so the date dialog offers days matching the new time.
		if(requestCode==CHOICE_SK&&resultCode==CHOICE_SK&&data!=null){
			srt_shike=data.getStringExtra("shike");
			dqshike=data.getStringExtra("dqshike");
			tv_bm.setText(data.getStringExtra("regnum")+"人");
			tv_dd.setText(dqshike);
			tv_shike.setText(srt_shike);
			getDaynatework();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration_lines);
		lineid = getIntent().getStringExtra("lineid");
		srt_name=getIntent().getStringExtra("srt_name");
		srtLines=getIntent().getStringExtra("srtLines");
		// Defaults to 0 when the extra is missing.
		number=getIntent().getIntExtra("number", 0);
		initView();
		setListener();
		
		ll_back2.setVisibility(View.VISIBLE);
		btn_right2.setVisibility(View.VISIBLE);
		
		tv_title2.setText("线路报名");
		btn_right2.setHeight(15);
		btn_right2.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_));
		
		tv_name.setText(srt_name);
		// Shows zero people until a time is picked and its registration count comes back.
		tv_bm.setText("0人");
		
		// Only the last index makes next equal the size, so end_address becomes the final stop's
		// site name; on an empty list it stays "".
		for (int i = 0; i < StaticValues.list_zhan.size(); i++) {
			int next=i+1;
			if (next==StaticValues.list_zhan.size()) {
				end_address=StaticValues.list_zhan.get(i).getSitename();
				tv_endaddress.setText(end_address);
			}
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		context=this;
		dialogTools=new DialogTools();
		
		ll_back2 = (LinearLayout) findViewById(R.id.ll_back2);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		btn_right2 = (Button) findViewById(R.id.btn_right2);
		
		tv_name=(TextView) findViewById(R.id.tv_name);
		rl_start_address = (RelativeLayout) findViewById(R.id.rl_start_address);
		tv_startaddress = (TextView) findViewById(R.id.tv_startaddress);
		tv_endaddress = (TextView) findViewById(R.id.tv_endaddress);
		rl_shike = (RelativeLayout) findViewById(R.id.rl_shike);
		tv_shike = (TextView) findViewById(R.id.tv_shike);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_licheng=(TextView) findViewById(R.id.tv_licheng);
		tv_bm = (TextView) findViewById(R.id.tv_bm);
		tv_dd = (TextView) findViewById(R.id.tv_dd);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
		
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		ll_back2.setOnClickListener(this);
		btn_right2.setOnClickListener(this);
		rl_start_address.setOnClickListener(this);
		rl_shike.setOnClickListener(this);
		rl_date.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}
	/**
	 * 弹出成功提示
	 */
	
	private void showSuccess(String type,String content) {
		final Dialog dialog= new Dialog(context, R.style.dialog);
		LayoutInflater inflater=LayoutInflater.from(context);
		View dialog_view=inflater.inflate(R.layout.show_success_dialog, null);
		dialog.setContentView(dialog_view);
		Button btn_yes=(Button) dialog_view.findViewById(R.id.btn_yes);
		ImageView img_tips=(ImageView) dialog_view.findViewById(R.id.img_tips);
		TextView tv_tips=(TextView) dialog_view.findViewById(R.id.tv_tips);
		// Type "1" uses the success icon and "2" the error icon; any other type leaves the icon
		// and text as the layout has them.
		if(type.equals("1")){
			img_tips.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_suc));
			tv_tips.setText(content);
		}else if(type.equals("2")){
			img_tips.setBackgroundDrawable(getResources().getDrawable(R.drawable.tips_er));
			tv_tips.setText(content);
		}
		btn_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button ignores the type: it always opens BaoMingOverActivity with the line's
				// name and id, then closes this screen.
				Intent i = new Intent(LinesRegistrationActivity.this,BaoMingOverActivity.class);
				i.putExtra("srt_name", srt_name);
				i.putExtra("lineid",lineid);
				startActivity(i);
				dialog.dismiss();
				finish();
			}
		});
		// A touch outside does not close the dialog, so the flow continues through the button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * 报名数据请求
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("lineid",lineid);
			// onClick only reaches natework after checking that str_dayid is non-null and
			// non-empty; its text keeps the trailing comma, e.g. "12,15,".
			params.addBodyParameter("linetimeidStr",str_dayid.toString());
			params.addBodyParameter("siteid",upId);
			params.addBodyParameter("userid",SPUtil.get(context, "userId"));
			params.addBodyParameter("cityid",StaticValues.ChoiceCityId);
			params.addBodyParameter("start_address",start_address);
			params.addBodyParameter("end_address",end_address);
			params.addBodyParameter("order_km",gongli);
			params.addBodyParameter("loginkey",SPUtil.get(context, "loginkey"));
			
			http.send(HttpRequest.HttpMethod.POST, URLUtil.LinesBaoMing(), params,
					new RequestCallBack<String>() {
				@SuppressWarnings("deprecation")
				public void onFailure(HttpException error, String msg) {
					StaticValues.errorToast(LinesRegistrationActivity.this, error);
					dialogTools.dismissDialog();
				}

				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						try {
							JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
							// On success the dialog takes the user onward; otherwise the server's
							// msg is shown and the form stays as filled.
							if (oJsonObject.getBoolean("success")) {
								showSuccess("1","报名成功!");
							} else {
								Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							dialogTools.dismissDialog();
							Toast.makeText(context,"未知异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onStart() {
					// Shows the progress dialog that the failure and parse paths dismiss.
					dialogTools.showDialog(context);
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
			});
		}
	}
	
	/**
	 * 获取发车日期
	 */
	private void getDaynatework(){
		
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("lineid", lineid);
			params.addBodyParameter("userid", SPUtil.get(context, "userId"));
			// sendtime is the time returned by ChoiceShiKeActivity, so the server answers with
			// dates for that time only.
			params.addBodyParameter("sendtime", srt_shike);
			http.send(HttpRequest.HttpMethod.POST, URLUtil.GetSendDay(), params,
					new RequestCallBack<String>() {
				@SuppressWarnings("deprecation")
				public void onFailure(HttpException error, String msg) {
					StaticValues.errorToast(LinesRegistrationActivity.this, error);
					dialogTools.dismissDialog();
				}

				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						try {
							JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
							if (oJsonObject.getBoolean("success")) {
								
								// yearsmonth later decides which month the calendar scrolls to.
								JSONObject jo=oJsonObject.getJSONObject("dbdonetime");
								yearsmonth=jo.getString("yearsmonth");
								JSONArray ja=oJsonObject.getJSONArray("listnew");
								// A new list replaces any dates loaded for an earlier time.
								totalList = new ArrayList<CalenderModel>();
								for (int i = 0; i < ja.size(); i++) {
									
									JSONObject jsonObject=ja.getJSONObject(i);
									// send_date is read as a day-of-month integer; a non-numeric
									// value throws into the catch, leaving totalList with only the
									// entries parsed so far.
									int day=Integer.parseInt(jsonObject.getString("send_date"));
									int id=jsonObject.getInteger("id");
									CalenderModel mcalenderModel=new CalenderModel();
									mcalenderModel.setDay(day);
									mcalenderModel.setId(id);
									totalList.add(mcalenderModel);
								}
								Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							} else {
								dialogTools.dismissDialog();
								Toast.makeText(context,oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							dialogTools.dismissDialog();
							Toast.makeText(context,"未知异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						dialogTools.dismissDialog();
						Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}
			
				@Override
				public void onStart() {
					dialogTools.showDialog(context);
				}
			
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back2:
			finish();
			break;
		case R.id.btn_right2:
			Intent intentMap = new Intent(context, LinesMapsActivity.class);
			intentMap.putExtra("srtLines",srtLines);
			startActivity(intentMap);
			break;
		case R.id.rl_start_address:
			Intent intent_start=new Intent(context,ChoiceUpAddressActivity.class);
			intent_start.putExtra("lineid",lineid);
			startActivityForResult(intent_start,CHOICE_DZ);
			break;
		case R.id.rl_shike:
			// Changing the time clears the shown dates and the picked date ids.
			tv_date.setText("");
			str_dayid = null;
			Intent intent_shike=new Intent(context,ChoiceShiKeActivity.class);
			intent_shike.putExtra("lineid", lineid);
			startActivityForResult(intent_shike, CHOICE_SK);
			break;
		case R.id.rl_date:
			// Does nothing unless totalList has entries, that is, after a time was picked and its
			// dates loaded.
			calendarDialogN();
			break;
		case R.id.ly_submit:
			// Checks the stop first, then the dates; str_dayid is null before any date dialog and
			// after a time change.
			if(upId.equals("")){
				Toast.makeText(context, "请选择上车站点！", Toast.LENGTH_SHORT).show();
			}else if(str_dayid==null||str_dayid.toString().equals("")){
				Toast.makeText(context, "请选择时刻后选择上车日期", Toast.LENGTH_SHORT).show();
			}else{
				natework();	
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 多选日历
	 */
	StringBuffer str_dayid;
	/**
	 * Marks totalList's days as selectable, steps the calendar from its current month to
	 * yearsmonth, and rebuilds str_dayid on each pick.
	 */
	private void calendarDialogN() {
		if (totalList!=null && totalList.size()!= 0) {
			final Dialog dialog = new Dialog(context,R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialog_view = inflater.inflate(R.layout.activity_calendar_n,null);
			dialog.setContentView(dialog_view);
			Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_cyes);
			Button btn_no = (Button) dialog_view.findViewById(R.id.btn_cno);
			// Only day-of-month values go to the calendar; which month is shown comes from
			// yearsmonth.
			List<Integer> sendDateList = new ArrayList<Integer>();
			for (int i = 0; i < totalList.size(); i++) {
				sendDateList.add(totalList.get(i).getDay());
			}
			format = new SimpleDateFormat("yyyy-MM-dd");
			calendar = (CalendarView) dialog_view.findViewById(R.id.calendar);
			calendar.setSelectMore(true); // 重点，开启多选
			calendar.setSendDateList(sendDateList);
			calendar.setNumber(number);
			calendarCenter = (TextView) dialog_view.findViewById(R.id.text_date);
			try {
				Date date = format.parse("2015-6");
				calendar.setCalendarData(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.e("YQY", "++" + yearsmonth);
			// The title shows the calendar's own year and month before any stepping.
			String[] yearMonth = calendar.getYearAndmonth().split("-");
			calendarCenter.setText(yearMonth[0] + "年" + yearMonth[1] + "月");
			// Both are counted in months from year 0, so a target in the next year is ahead.
			int nowM = (calendar.getCurDate().getYear() + 1900) * 12 + calendar.getCurDate().getMonth();
			// For yearsmonth "2015-08", goM is 2015 * 12 + 7.
			int goM = Integer.parseInt(yearsmonth.substring(0, 4)) * 12 + Integer.parseInt(yearsmonth.substring(yearsmonth.indexOf("-") + 1)) - 1;
			// true steps forward with clickRightMonth, false steps back; equal months run no
			// steps.
			boolean flag;
			if (nowM < goM) {
				flag = true;
			} else {
				flag = false;
			}
			// E.g. current month 2015*12+5 and goM 2015*12+7: i starts at the smaller value, flag
			// is true and clickRightMonth runs twice, updating the title each time.
			int i = nowM < goM ? nowM : goM;
			// The loop runs |nowM - goM| times, one month a step.
			for (; i < (nowM > goM ? nowM : goM); i++) {
				if (flag) {
					String rightYearAndmonth = calendar.clickRightMonth();
					String[] shiftedYearMonth = rightYearAndmonth.split("-");
					calendarCenter.setText(shiftedYearMonth[0] + "年"+ shiftedYearMonth[1] + "月");
				} else {
					String leftYearAndmonth = calendar.clickLeftMonth();
					String[] shiftedYearMonth = leftYearAndmonth.split("-");
					calendarCenter.setText(shiftedYearMonth[0] + "年"+ shiftedYearMonth[1] + "月");
				}
			}
			
			// Opening the dialog empties the earlier ids, so submit is blocked until a date is
			// picked again.
			str_dayid = new StringBuffer();
			calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
				
				@Override
				public void OnItemClick(Date selectedStartDate,Date selectedEndDate, List<Date> downDate) {
					StringBuffer sb = new StringBuffer();
					StringBuffer sb_id=new StringBuffer();
					srt_day="";
					str_dayid = new StringBuffer();
					for (int i = 0; i < downDate.size(); i++) {
						Date date=downDate.get(i);
						int day=date.getDate();
						sb_id.append(getDayById(day));
						// The first entry with the same day wins; a day not in totalList adds no
						// id.
						for (int j = 0; j < totalList.size(); j++) {
							if(day==totalList.get(j).getDay()){
								str_dayid.append(totalList.get(j).getId()+",");
								break;
							}
						}
						sb.append(date.getDate()+",");
					}	
					srt_day=sb_id.toString();		
					// Drops the trailing comma for display: days 12 and 15 show as "12,15", and an
					// empty selection shows nothing.
					if(sb.toString().length()>0){
						tv_date.setText(sb.substring(0, sb.length()-1).toString());
					}else{
						tv_date.setText(sb.toString());
					}
					
				}
			});		
			btn_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {	
					// Confirming keeps str_dayid and the shown days as they are.
					Log.e("YQY", "+++++++++++="+srt_day);
					dialog.dismiss();
				}
			});
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancelling clears the shown days, srt_day and the picked date ids.
					srt_day="";
					str_dayid = new StringBuffer();
					tv_date.setText("");
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Returns the id of the first entry with this day plus a comma, e.g. "37,", or "" when no
	 * entry has it; it does the same lookup as the inner loop in OnItemClick.
	 */
	private String getDayById(int day) {
		for (int i = 0; i < totalList.size(); i++) {
			if(totalList.get(i).getDay()==day){
				return totalList.get(i).getId()+",";
			}
		}
		return "";
	}

	
}
