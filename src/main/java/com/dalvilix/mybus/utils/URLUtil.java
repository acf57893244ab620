/*
 * Builds the full HTTP endpoint URLs the app calls on its server, each by appending a fixed
 * "mybusweb/....action" path to the base from getBaseUrl. Every method is stateless and builds its
 * string on each call, so all later calls see a change to StaticValues.SERVER_PATH. Some paths are
 * reached under more than one method name: the line search, phone code and calendar actions each
 * have several callers' names.
 */
package com.dalvilix.mybus.utils;

public class URLUtil {
	/**
	 * 此处获取访问路径
	 */
	public static String getBaseUrl(){
		// Every path below is appended with no leading slash, so SERVER_PATH needs a trailing one;
		// a base ending in "/" gives base + "mybusweb/user/userlogin.action" for Login.
		return StaticValues.SERVER_PATH;
	}
	//-----------------------用户模块-----------------------------------------
	/**
	 * 注册验证码
	 */
	public static String RegisterYzm(){
		// Same server action as UnbundlingYzm, so registration and unbinding both request the
		// phone code through one endpoint.
		return getBaseUrl()+"mybusweb/user/phonecap.action";
	}
	public static String RegisterXyb(){
		return getBaseUrl()+"mybusweb/user/checkreguser.action";
	}
	public static String Register(){
		return getBaseUrl()+"mybusweb/user/reguser.action";
	}
	public static String Login(){
		return getBaseUrl()+"mybusweb/user/userlogin.action";
	}
	public static String FindPwdYzm(){
		return getBaseUrl()+"mybusweb/user/findbackpwd.action";
	}
	public static String FindPwdSubmit(){
		return getBaseUrl()+"mybusweb/user/checkcodefindbackpwd.action";
	}
	//充值(根据充值卡卡号充值里程)
	public static String Chongzhi(){
		return getBaseUrl()+"mybusweb/rechargerecordCtrl/rechargeByticketcode.action";
	}
	public static String ChoiceCity(){
		return getBaseUrl()+"mybusweb/city/findAllCityname.action";
	}
	public static String BusLines(){
		// Returns the same URL as TypeLines and Search; editing the path in one of these leaves
		// the other two on the old action.
		return getBaseUrl()+"mybusweb/line/findLineByParam.action";
	}
	//评价
	public static String Zhpj(){
		// Zhpj posts to commentcreate.action while PingOrder uses commentadd.action, so the two
		// comment methods cannot be swapped.
		return getBaseUrl()+"mybusweb/comment/commentcreate.action";
	}
	public static String Yjfk(){
		return getBaseUrl()+"mybusweb/comment/reportadd.action";
	}
	
	public static String ChangePwd(){
		return getBaseUrl()+"mybusweb/user/updatepwdbyoldpwd.action";
	}
	public static String XinXixg(){
		return getBaseUrl()+"mybusweb/user/updateusermess.action";
	}
	public static String MyApply(){
		return getBaseUrl()+"mybusweb/applyline/findapplyline.action";
	}
	public static String DelApply(){
		return getBaseUrl()+"mybusweb/applyline/delapplyline.action";
	}
	public static String UnbundlingYzm(){
		return getBaseUrl()+"mybusweb/user/phonecap.action";
	}
	public static String Unbundling(){
		return getBaseUrl()+"mybusweb/user/unbindphone.action";
	}
	public static String MyPing(){
		return getBaseUrl()+"mybusweb/comment/findcomment.action";
	}
	public static String MyCollection(){
		return getBaseUrl()+"mybusweb/collection/findcollection.action";
	}
	public static String MyCollectionDel(){
		return getBaseUrl()+"mybusweb/collection/delcollection.action";
	}
	public static String RechargeHistory(){
		// The list and detail recharge actions share the mixed-case rechargerecordCtrl controller
		// segment, which must be kept exactly as written.
		return getBaseUrl()+"mybusweb/rechargerecordCtrl/findmyRechargeRecord.action";
	}
	public static String RechargeDetails(){
		return getBaseUrl()+"mybusweb/rechargerecordCtrl/findmyRechargeRecordDetail.action";
	}
	public static String MyOrder(){
		// Order lookups, detail and cancel live under the line controller; only ErWeiMa uses the
		// order controller.
		return getBaseUrl()+"mybusweb/line/findOrdersByUserid.action";
	}
	public static String PingOrder(){
		return getBaseUrl()+"mybusweb/comment/commentadd.action";
	}
	public static String MyOrderDetails(){
		return getBaseUrl()+"mybusweb/line/findOrderByid.action";
	}
	public static String OrderDel(){
		return getBaseUrl()+"mybusweb/line/cancelOrderByid.action";
	}
	//静态页面URL
	public static String WebViewUrl(){
		return getBaseUrl()+"mybusweb/staticpage/get.action";
	}
	//查询自驾游线路类型
	public static String ChuOrLinesType(){
		return getBaseUrl()+"mybusweb/applyline/linetypetravel.action";
	}
	
	//我的里程
	public static String MyLiCheng(){
		return getBaseUrl()+"mybusweb/user/findMyleftKM.action";
	}
	
	//二维码校验用户订单
	public static String ErWeiMa(){
		return getBaseUrl()+"mybusweb/order/checkUserOrder.action";
	}
	//-----------------------公用模块-----------------------------------------
	/**
	 *首页 
	 */
	public static String Main(){
		// The main page data comes from the city controller, like the two advert lookups below.
		return getBaseUrl()+"mybusweb/city/mainPage.action";
	}
	//广告url
	public static String GuangGao(){
		return getBaseUrl()+"mybusweb/city/findAdvertByItype.action";
	}
	public static String GuangGao2(){
		return getBaseUrl()+"mybusweb/city/findAdvertById.action";
	}
	//显示线路详情
	public static String LinesDetails(){
		return getBaseUrl()+"mybusweb/line/findLineDetail.action";
	}
	//收藏
	public static String Collection(){
		return getBaseUrl()+"mybusweb/collection/addcollection.action";
	}
	//该线路还剩余公里数url
	public static String ChoiceToGongli(){
		return getBaseUrl()+"mybusweb/line/surplusKM.action";
	}
	//获取该月份的所有有车班日期
	public static String ChoiceShike(){
		// ChoiceShike and GetSendDay both return findCalendarStr.action, so both read the same
		// calendar of dates that have buses.
		return getBaseUrl()+"mybusweb/line/findCalendarStr.action";
	}
	//获取发车日期
	public static String GetSendDay(){
		return getBaseUrl()+"mybusweb/line/findCalendarStr.action";
	}
	//报名线路
	public static String LinesBaoMing(){
		return getBaseUrl()+"mybusweb/line/lineRegistration.action";
	}
	//验证是否能报名
	public static String isCanRegLine(){
		// The check is a separate action from LinesBaoMing; nothing here makes a caller run it
		// before registering.
		return getBaseUrl()+"mybusweb/line/isCanRegLine.action";
	}
	//条件搜索
	public static String TypeLines(){
		return getBaseUrl()+"mybusweb/line/findLineByParam.action";
	}
	//集团
	public static String JiTuan(){
		return getBaseUrl()+"mybusweb/city/companyOrLinesByUserItype.action";
	}
	//定制
	public static String DingZhi(){
		return getBaseUrl()+"mybusweb/line/customLine.action";
	}
	//搜索
	public static String Search(){
		return getBaseUrl()+"mybusweb/line/findLineByParam.action";
	}
	//申请开通线路
	public static String ApplyLines(){
		return getBaseUrl()+"mybusweb/applyline/myapply.action";
	}
	//上传用户头像
	public static String SendTx(){
		return getBaseUrl()+"mybusweb/user/updateUserImage.action";
	}
	//查找订单的当前位置
	public static String CurrentPosition(){
		return getBaseUrl()+"mybusweb/line/findOrderLocationByid.action";
	}
	//查找汽车当前的位置
	public static String CurrentPositionBus(){
		return getBaseUrl()+"mybusweb/line/findDataLocationBylinetimeid.action";
	}

	public static String MyMessage() {
		// The three push-message endpoints below all sit under mybusweb/user rather than under a
		// controller of their own.
		return getBaseUrl()+"mybusweb/user/userPushNews.action";
	}
	public static String DuMessage() {
		return getBaseUrl()+"mybusweb/user/updateUserPushStatus.action";
	}
	public static String isTui() {
		return getBaseUrl()+"mybusweb/user/userSetIsPush.action";
	}
	//自动更新
	public static String update(){
		// Returns the version lookup action; UpdataService downloads from StaticValues.apk_url,
		// not from this URL.
		return getBaseUrl()+"mybusweb/version/findByItype.action";
	}
	//分享
	public static String share(){
		return getBaseUrl()+"mybusweb/user/fenxiangadd.action";
	}
	//根据距离范围查询附近车辆
	public static String nearbyrengeKM(){
		return getBaseUrl()+"mybusweb/line/nearbyrengeKM.action";
	}
	//根据线路ID查询车辆位置
	public static String findBusesLocationBylineid(){
		return getBaseUrl()+"mybusweb/line/findBusesLocationBylineid.action";
	}
	//根据车辆ID查询线路
	public static String findlinesBybusid(){
		return getBaseUrl()+"mybusweb/line/findlinesBybusid.action";
	}
}
