/*
 * Shared constants: a server base address, cache folder paths, string keys, request codes, and
 * endpoint URLs built by appending interface paths to that address.
 */
package com.solnobex.utils;

public class Constant {
	/**
	 * Each endpoint below is this prefix plus a path; as compile-time constants they are inlined
	 * into classes using them, so those need recompiling after a change.
	 */
	public final static String IP = "https://www.appserver.example";
	/**下载服务器的图片缓存文件夹**/
	public final static String IMAGE_CASE_DIR = "/chunqiu/cache/";
	/**用户头像缓存到SD卡路径**/
	public final static String MYAVATAR_DIR = "/chunqiu/avatar/";
	/**
	 * The four key values differ, so they can't collide when used together.
	 */
	public final static String ACCOUNT = "account";
	public final static String COMPANY = "company";
	public final static String COMPANY_ID = "company_id";
	public final static String FIRST_LOGIN = "login";
	/**修改个人信息**/
	public final static int REQUEST_EDIT_IFO = 1;
	/**上传头像**/
	public final static int REQUESTCODE_UPLOADAVATAR_LOCATION = 2;
	/**
	 * Codes 1 to 6 are distinct, so a handler can tell which request a result answers.
	 */
	public final static int REQUESTCODE_UPLOADAVATAR_CROP = 3;
	public final static int REQUEST_CODE_IMAGE = 4;
	public final static int REQUESTCODE_UPLOADAVATAR_CAMERA = 5;
	public final static int REQUESTCODE_LOGOUT = 6;
	//登陆
	final public static String LOGIN = IP+"/interface/SignIn.php?";
	//申请企业账号
	final public static String APLY_COMPANY_ACCOUNT = IP+"/interface/CompanyApprove.php?";
	//获取验证码
	final public static String GET_VERIFY_CODE = IP+"/interface/Sms.php?";
	//发送新密码
	final public static String NEW_PASSWORD = IP+"/interface/ModifyPassword.php?";
	//找回密码
	final public static String FORGET_PASSOWRD = IP+"/interface/ResetPassword.php?";
	//意见反馈
	final public static String FEED_BACK = IP+"/interface/AdviceSubmit.php?";
	//单位通讯录
	final public static String CONTACT = IP+"/interface/StaffList.php?";
	//教职工个人通讯录
	final public static String CONTACT_DETAIL = IP+"/interface/StaffDetail1.php?";
	//企业列表
	final public static String CONTACT_LIST = IP+"/interface/CompanyList.php";
	final public static String SYSTEM_NOTICE = IP+"/interface/CqNotice.php?";
	//Pay_LIST
	final public static String PAY_LIST = IP+"/interface/PayList.php?";
	//公告
	final public static String NOTICE = IP+"/interface/Notify.php?";
	/**
	 * The trailing "?" lets query parameters be appended directly.
	 */
	final public static String NEWS = IP+"/interface/News.php?";
}
