/*
 * App-wide mutable state kept in public static fields: server and sharing settings, timeouts, type
 * codes sent to the server, shared HTTP clients, and data handed from one screen to the next. No
 * field is guarded, so each read gets whatever the last writer stored. ServerTestCase overwrites
 * SERVER_PATH, the position and ChoiceCityId before each test.
 */
package com.dalvilix.mybus.utils;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dalvilix.mybus.model.LinesResultModel;
import com.dalvilix.mybus.model.ZhanDianModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与共享数据
 */
public class StaticValues {
	// 服务器地址，必须以"/"结尾
	public static String SERVER_PATH = "http://127.0.0.1:8080/";
	// 连接超时(毫秒)
	public static int CONNTIMEOUT = 15000;
	// 班车位置轮询的超时与间隔(毫秒)
	public static int CONNTIMEOUTBUS = 5000;
	public static int UPDATEBUSLOC = 10000;

	// 定位得到的当前位置，未定位时为null(由MyApplication写入)
	public static Double MyLatitude;
	public static Double MyLongitude;
	// 定位所在的城市，如"北京市"，未知时为null
	public static String GetCity;

	// 注册、登录时上报的设备类型
	public static String LoginType = "android";
	// 注册、找回密码共用的请求(验证码与校验用同一个客户端)
	public static HttpUtils Registerhttp = new HttpUtils(CONNTIMEOUT);
	/**
	 * These clients read CONNTIMEOUT when the class loads, so it must stay declared above them,
	 * and later changes to CONNTIMEOUT don't reach them.
	 */
	public static HttpUtils FindPwdhttp = new HttpUtils(CONNTIMEOUT);
	// 更换手机号(验证码与解绑用同一个客户端)
	public static HttpUtils Unbundlinghttp = new HttpUtils(CONNTIMEOUT);

	// staticpage/get.action 的页面类型(itype)
	public static String AboutAs = "1";
	public static String KeFu = "2";
	public static String Games = "3";
	public static String Share = "4";

	// 线路详情交给报名、选站、选时刻与路线地图界面的数据
	public static List<ZhanDianModel> list_zhan = new ArrayList<ZhanDianModel>();
	public static List<String> list_shike = new ArrayList<String>();
	/**
	 * Starts null, unlike the two lists above.
	 */
	public static JSONArray listsite_jsonArray;
	// 搜索到的线路，交给搜索结果界面
	public static List<LinesResultModel> list_search;
	// 最近选择的城市，默认北京
	public static String ChoiceCity = "北京";
	/**
	 * ChoiceCity and ChoiceCityId form a pair; change them together.
	 */
	public static String ChoiceCityId = "1";

	// 分享的链接、文字、标题，以及QQ、微信开放平台的应用信息
	public static String SHAREURL = "http://127.0.0.1:8080/mybusweb/";
	public static String SHARECONTENT = "MyBus通勤班车，上班路上更轻松";
	public static String SHARETITLE = "MyBus";
	public static String QQAPPID = "mybus_qq_appid";
	public static String QQAPPKEY = "mybus_qq_appkey";
	public static String WXAPPID = "mybus_wx_appid";
	public static String WXAPPSECRET = "mybus_wx_appsecret";

	// 评价类型：订单(线路)评价与应用评价
	public static String Ping_line = "1";
	public static String Ping_type_app = "2";
	// 意见反馈的类型
	public static String ReportType = "1";
	// 我的申请的申请类型(新线路申请)
	public static String MyApply = "1";

	// 版本更新：服务器与本机的版本号、新版本的下载地址；下载保存的目录名与未知大小时的估计大小(字节)
	public static int serverVersionCode;
	public static int localVersionCode;
	public static String serverVersionName = "";
	public static String apk_url = "";
	public static String downloadDir = "mybus";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static int apksize = 5 * 1024 * 1024;
	public static long appFileSize;
	// 应用的下载页，"给我们评价"打开
	public static String downloadurl = "http://127.0.0.1:8080/mybusweb/";

	/**
	 * 网络请求失败时的提示
	 */
	public static void errorToast(Context context, HttpException error) {
		// Shows the same short message whatever the failure; callers do their own recovery, such
		// as the rescan in CaptureActivity.
		Toast.makeText(context, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
