package com.dalvilix.mybus.utils;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;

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

	// 注册、登录时上报的设备类型
	public static String LoginType = "android";
	// 注册、找回密码共用的请求(验证码与校验用同一个客户端)
	public static HttpUtils Registerhttp = new HttpUtils(CONNTIMEOUT);
	public static HttpUtils FindPwdhttp = new HttpUtils(CONNTIMEOUT);

	// staticpage/get.action 的页面类型(itype)
	public static String AboutAs = "1";
	public static String KeFu = "2";
	public static String Games = "3";
	public static String Share = "4";

	// 评价类型：订单(线路)评价与应用评价
	public static String Ping_line = "1";
	public static String Ping_type_app = "2";

	/**
	 * 网络请求失败时的提示
	 */
	public static void errorToast(Context context, HttpException error) {
		Toast.makeText(context, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
