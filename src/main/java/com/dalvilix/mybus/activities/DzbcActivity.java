/*
 * Collects a custom travel booking (start and end places with coordinates, departure time,
 * frequency, line type, passenger count, mileage, optional phone and form of address) and posts it
 * to a server. onCreate reads the "type" extra, binds the views and routes clicks to onClick.
 * onClick opens picker activities for a result, and onActivityResult copies their extras into
 * fields and labels using the CHOICE_* codes. The time dialog fills travelTime. On submit the
 * fields are checked in a fixed order, then natework sends them as a POST and shows a success
 * dialog that closes the screen, or a toast with the server message.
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

public class DzbcActivity extends Activity implements OnClickListener
{
	private String type = "";// 出行类型

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each branch runs only when the request code and the result code both equal the same
		// CHOICE_* constant and data is non-null. The picker therefore has to return that same
		// number as its result code. A cancelled picker returns RESULT_CANCELED (0), which matches
		// none of the constants 1 to 5, so nothing changes.
		if (requestCode == CHOICE_CITY && resultCode == CHOICE_CITY
				&& data != null)
		{
			city = data.getStringExtra("city");
			cityId = data.getStringExtra("cityId");
			// The chosen city is also persisted, so onResume can restore it later; the label is
			// then read back from storage rather than from the local field.
			SPUtil.set(context, "city", city);
			SPUtil.set(context, "cityid", cityId);
			tv_city.setText(SPUtil.get(context, "city"));
		}
		if (requestCode == CHOICE_TRAVEL && resultCode == CHOICE_TRAVEL && data != null)
		{
			travel = data.getStringExtra("travel");
			travelId = data.getStringExtra("travelId");
			tv_frequency.setText(travel);
		}
		if (requestCode == CHOICE_LINESTYPE && resultCode == CHOICE_LINESTYPE && data != null)
		{
			linestype = data.getStringExtra("linestype");
			linestypeId = data.getStringExtra("linestypeId");
			tv_linetype.setText(linestype);
		}
		if (requestCode == CHOICE_START && resultCode == CHOICE_START && data != null)
		{
			start_address = data.getStringExtra("address");
			start_longitude = data.getStringExtra("longitude");
			start_latitude = data.getStringExtra("latitude");
			tv_startaddress.setText(start_address);
		}
		if (requestCode == CHOICE_END && resultCode == CHOICE_END && data != null)
		{
			end_address = data.getStringExtra("address");
			end_longitude = data.getStringExtra("longitude");
			end_latitude = data.getStringExtra("latitude");
			tv_endaddress.setText(end_address);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dzbc);
		// The type extra selects the title below and is sent as "sendtype" on submit; values other
		// than "1" to "4" leave the layout's own title text.
		type = getIntent().getStringExtra("type");
		initView();
		setListener();
		if(type.equals("1")){
			tv_title1.setText("定制班车");
		}else if(type.equals("2")){
			tv_title1.setText("定制旅游");
		}else if(type.equals("3")){
			tv_title1.setText("公益班车");
		}else if(type.equals("4")){
			tv_title1.setText("定制专车");
		}
		// The right header area is shown here; clicking it opens the city picker.
		ly_right1.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs when returning from a picker, after onActivityResult, so the stored
		// city is read again here. If nothing was ever stored, city stays empty and cityId keeps
		// its default "1".
		if (!SPUtil.get(context, "city").equals(""))
		{
			tv_city.setText(SPUtil.get(context, "city"));
			city = SPUtil.get(context, "city");
			cityId = SPUtil.get(context, "cityid");
		}
		
	}

	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back1, ly_right1, ly_submit;
	private TextView tv_title1, // 标题
			tv_city, // 城市
			tv_startaddress, // 出发地点
			tv_endaddress, // 结束地点
			tv_time, // 发车时间
			tv_frequency, // 出行频率
			tv_linetype;// 线路类型
	private EditText et_people_num, // 人数
			et_mileage, // 行驶里程
			et_phone, // 乘客电话
			et_sex; // 称谓

	private void initView()
	{
		// context must be assigned here, before onResume and the click handlers pass it to SPUtil,
		// Toast and the dialogs.
		context = this;
		dialogTools = new DialogTools();
		ll_back1 = (LinearLayout) findViewById(R.id.ll_back1);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		ly_right1 = (LinearLayout) findViewById(R.id.ly_right1);
		
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_startaddress = (TextView) findViewById(R.id.tv_startaddress);
		tv_endaddress = (TextView) findViewById(R.id.tv_endaddress);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_people_num = (EditText) findViewById(R.id.et_people_num);
		et_mileage = (EditText) findViewById(R.id.et_mileage);
		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		tv_linetype = (TextView) findViewById(R.id.tv_linetype);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_sex=(EditText) findViewById(R.id.et_sex);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}

	private void setListener()
	{
		ll_back1.setOnClickListener(this);
		ly_right1.setOnClickListener(this);
		tv_startaddress.setOnClickListener(this);
		tv_endaddress.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_frequency.setOnClickListener(this);
		tv_linetype.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.ll_back1:// 左上角关闭
			finish();
			break;
		case R.id.ly_right1:// 城市
			Intent intentCity = new Intent(context, ChoiceCityActivity.class);
			startActivityForResult(intentCity, CHOICE_CITY);
			break;
		case R.id.tv_startaddress:// 出发地点
			Intent intentStart = new Intent(context, ChoiceAddressActivity.class);
			intentStart.putExtra("type", "start");
			startActivityForResult(intentStart, CHOICE_START);
			break;
		case R.id.tv_endaddress:// 结束地点（目的地点）
			Intent intentEnd = new Intent(context, ChoiceAddressActivity.class);
			intentEnd.putExtra("type", "end");
			startActivityForResult(intentEnd, CHOICE_END);
			break;
		case R.id.tv_time:// 发车时间
			showTimeDialog();
			break;
		case R.id.tv_frequency:// 选择出行频率
			Intent intentPl = new Intent(context, TravelPinLvActivity.class);
			startActivityForResult(intentPl, CHOICE_TRAVEL);
			break;
		case R.id.tv_linetype:// 线路类型
			Intent intentType = new Intent(context, LinesTypeActivity.class);
			startActivityForResult(intentType, CHOICE_LINESTYPE);
			break;
		case R.id.ly_submit:// 确认预约
			String personNum = et_people_num.getText().toString().trim();// 出行人数
			String licheng = et_mileage.getText().toString().trim();// 行驶里程
			String phone = et_phone.getText().toString().trim();// 乘客电话
			String chengwei = et_sex.getText().toString().trim();// 称谓
			// Checks run in this order, and the first one that fails shows its toast and breaks
			// out without sending. For example, with a start place chosen but no end place, only
			// the end-place toast appears. The form of address is never checked, and the
			// coordinates are not checked separately from the address names.
			if (start_address.equals(""))
			{
				Toast.makeText(context, "请选择出发地点！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (end_address.equals(""))
			{
				Toast.makeText(context, "请选择结束地点！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (travelTime.equals(""))
			{
				Toast.makeText(context, "请选择发车时间！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (travelId.equals(""))
			{
				Toast.makeText(context, "请选择出行频率！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (linestypeId.equals(""))
			{
				Toast.makeText(context, "请选择线路类型！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (personNum.equals(""))
			{
				Toast.makeText(context, "请填写出行人数！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (!FormatTools.isInteger(personNum))
			{
				Toast.makeText(context, "请填写正确的出行人数！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (licheng.equals(""))
			{
				Toast.makeText(context, "请填写行驶里程！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (!FormatTools.isInteger(licheng))
			{
				Toast.makeText(context, "请填写正确的行驶里程！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (!phone.equals("") && !FormatTools.IsAllCallNum(phone))
			{
				Toast.makeText(context, "请填写正确的电话！", Toast.LENGTH_SHORT).show();
				break;
			}
			natework(phone,chengwei,personNum,licheng);

			break;
		default:
			break;
		}
	}
	/**
	 * Kept as a field so the confirm listener reads the picker built by the most recent
	 * showTimeDialog call.
	 */
	private WheelMain wheelMain;

	private void showTimeDialog()
	{
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(context).inflate(
				R.layout.show_time_dialog, null);
		dialog.setContentView(dialog_view);
		Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog_view.findViewById(R.id.btn_no);
		
		ScreenInfo screenInfo = new ScreenInfo(context);
		wheelMain = new WheelMain(dialog_view, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// HOUR_OF_DAY is the 24-hour field. MONTH is zero-based.
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m=calendar.get(Calendar.MINUTE);
		// The wheels start at the current date and time; month is passed zero-based as Calendar
		// returns it.
		wheelMain.initDateTimePicker(year, month, day, h, m);
		btn_yes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The loop only ever acts at index 1, so it amounts to taking the second
				// space-separated part of getTime() when there are at least two parts. With only
				// one part, travelTime keeps its previous value.
				String[] times = wheelMain.getTime().split(" ");
				for (int i = 0; i < times.length; i++)
				{
					switch (i)
					{
					case 1:
						travelTime = times[1];
						break;
					default:
						break;
					}
				}
				// Each part under 10 gets a leading zero for display only. For example, "9:5" is
				// shown as "09:05", while travelTime, which is what gets submitted, stays "9:5".
				String [] timeh=travelTime.split(":");
				String time2=timeh[0];
				String time3=timeh[1];
				if(Integer.parseInt(timeh[0])<10){
					timeh[0]="0"+timeh[0];
					time2=timeh[0];
				}
				if(Integer.parseInt(timeh[1])<10){
					timeh[1]="0"+timeh[1];
					time3=timeh[1];
				}
				tv_time.setText(time2 + ":" + time3);
				dialog.dismiss();
			}
		});
		btn_no.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		// Touching outside does not close the dialog, so a time is taken only through the confirm
		// button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	/**
	 * Type "1" shows the success icon and type "2" the error icon, each with the given text. Any
	 * other value leaves both the icon and the text as the layout sets them. The only call here
	 * passes "1".
	 */
	private void showSuccess(String type, String content)
	{
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(context).inflate(
				R.layout.show_success_dialog, null);
		dialog.setContentView(dialog_view);
		Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
		ImageView img_tips = (ImageView) dialog_view
				.findViewById(R.id.img_tips);
		TextView tv_tips = (TextView) dialog_view.findViewById(R.id.tv_tips);
		if (type.equals("1"))
		{
			img_tips.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tips_suc));
			tv_tips.setText(content);
		}
		else if (type.equals("2"))
		{
			img_tips.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tips_er));
			tv_tips.setText(content);
		}
		btn_yes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Confirming also finishes the activity, so the booking screen closes after the
				// result is acknowledged.
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void natework(String phone,String chengwei,String personNum,String licheng){
		// Without a connection only a toast is shown and no request is made; the form keeps its
		// values.
		if (!CommonUtils.isNetWorkConnected(this))
		{
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			// 设置参数
			RequestParams params = new RequestParams();
			// The user id and name come from stored preferences, while the rest come from the form
			// fields and the picker results held in this activity.
			params.addBodyParameter("userId", SPUtil.get(context, "userId"));
			params.addBodyParameter("userName", SPUtil.get(context, "username"));
			params.addBodyParameter("telPhone", phone);// 乘客电话
			params.addBodyParameter("appellation", chengwei);// 称谓
			params.addBodyParameter("startAddress", start_address);
			params.addBodyParameter("startX", start_longitude);// 经度
			params.addBodyParameter("startY", start_latitude);// 纬度
			params.addBodyParameter("endAddress", end_address);
			params.addBodyParameter("endX", end_longitude);// 经度
			params.addBodyParameter("endY", end_latitude);
			params.addBodyParameter("travelTime", travelTime);// 出行时间
			params.addBodyParameter("travelFrequence", travelId);// 出行频率
			params.addBodyParameter("lineType", linestypeId);// 出行线路类型
			params.addBodyParameter("number", personNum);// 出行人数
			params.addBodyParameter("km", licheng);// 出行里程
			// cityId falls back to "1" when no city was ever chosen or stored.
			params.addBodyParameter("cityId", cityId);// 城市
			params.addBodyParameter("sendtype", type);// 出行类型
			// The progress dialog opened in onStart is closed in onFailure and in both the normal
			// and exception paths of onSuccess.
			http.send(HttpRequest.HttpMethod.POST, URLUtil.DingZhi(), params,
					new RequestCallBack<String>()
					{
						@Override
						public void onLoading(long total, long current,
								boolean isUploading)
						{
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							if (responseInfo != null)
							{
								try
								{
									// A body that cannot be parsed, or one with no "success" key,
									// makes getBoolean return null so that unboxing throws. Either
									// case lands in the catch and shows the generic error toast.
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success"))
									{
										showSuccess("1",
												oJsonObject.getString("msg"));
									}
									else
									{
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								}
								catch (Exception e)
								{
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常",
											Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(context, "服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onStart()
						{
							dialogTools.showDialog(context);
						}
						@Override
						public void onFailure(HttpException error, String msg)
						{
							// Transport failures are turned into a message by
							// StaticValues.errorToast before the progress dialog is dismissed.
							StaticValues.errorToast(DzbcActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String city = "";
	private String cityId = "1";
	private String travel = "";
	private String travelId = "";
	private String linestype = "";
	private String linestypeId = "";
	/**
	 * An empty string means "not chosen yet"; submit tests the address fields for this, and the
	 * coordinates arrive together with them from the address picker.
	 */
	private String start_address = "", start_longitude = "", start_latitude = "";// 出发地点、经度、纬度
	private String end_address = "", end_longitude = "", end_latitude = "";// 结束地点、经度、纬度

	// *************************常量************************//
	private int CHOICE_CITY = 1, CHOICE_TRAVEL = 2, CHOICE_LINESTYPE = 3,CHOICE_START = 4, CHOICE_END = 5;
	/**
	 * Stays empty until the time dialog is confirmed, and submit refuses to send while it is
	 * empty. It holds the second part of the picker's text, unpadded.
	 */
	private String travelTime = "";// 发车时间

}
