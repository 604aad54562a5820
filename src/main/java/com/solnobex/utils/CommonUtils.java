/*
 * Static helpers shared across screens. They keep login data in two SharedPreferences files, check
 * phone numbers and open dial or SMS screens, and check the network and SD card. They also look up
 * the package version, sort notices, and write or transform bitmaps. The intent helpers share
 * startIntent, which adds the new-task flag for non-activity contexts and turns a missing handler
 * into a toast. The version lookups share getPackageInfo and fall back to 0 or an empty string
 * when the package can't be found.
 */
package com.solnobex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnobex.entity.News;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtils {
	/** 登录信息（账号、企业、企业id）偏好文件 */
	private static final String LOGIN_INFO = "login_info";
	/** 各账号是否已在本机激活登录 */
	private static final String LOGIN_STATE = Constant.FIRST_LOGIN;
	/** 手机号：1[3-9] 开头共11位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private CommonUtils() {
	}

	/**
	 * 保存登录信息，key 为 "account"、"company"、"company_id"
	 */
	public static void saveLoginInfo(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		// apply updates memory at once and writes the file asynchronously, so an immediate read
		// sees the new value even if the file is not yet written.
		sp.edit().putString(key, value).apply();
	}

	/**
	 * 读取登录信息，没有时返回空串
	 */
	public static String getLoginInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存账号在本机的登录（激活）状态
	 */
	public static void saveLoginState(Context context, String account, boolean isLogin) {
		// A null or empty account is never stored, and getLoginState answers false for it, so the
		// two stay consistent.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(LOGIN_STATE, Context.MODE_PRIVATE);
		// The account itself is the key, so each account has its own flag in the LOGIN_STATE file.
		sp.edit().putBoolean(account, isLogin).apply();
	}

	/**
	 * 账号是否已在本机登录过
	 */
	public static boolean getLoginState(Context context, String account) {
		if (TextUtils.isEmpty(account)) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(LOGIN_STATE, Context.MODE_PRIVATE);
		return sp.getBoolean(account, false);
	}

	/**
	 * URL 参数编码（UTF-8）
	 */
	public static String UrlEncoder(String value) {
		// Null becomes an empty string; otherwise spaces come out as "+", e.g. "a b" gives "a+b".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this branch isn't reached in
			// practice; it would return the input unencoded.
			return value;
		}
	}

	/**
	 * 是否为手机号
	 */
	public static boolean isMobileNO(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		// matches needs the whole string to fit, so 11 digits starting with 1 and then 3 to 9
		// pass, while 10 or 12 digits, a leading + or any space fail.
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only for an active network that reports connected; no active network gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 打开拨号界面
	 */
	public static void makePhoneCall(Context context, String phone) {
		// Other text is stripped first; an empty result still opens the dialer, just with no
		// number filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", cleanNumber(phone), null));
		startIntent(context, intent, "无法拨打电话");
	}

	/**
	 * 打开发短信界面
	 */
	public static void sendSMS(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", cleanNumber(phone), null));
		startIntent(context, intent, "无法发送短信");
	}

	/**
	 * 去应用市场评分
	 */
	public static void appScore(Context context) {
		// Builds a market link for this app's own package.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		// Checked up front so the toast appears without relying on the exception path in
		// startIntent.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
			return;
		}
		startIntent(context, intent, "未安装应用市场");
	}

	/**
	 * 当前版本号
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 当前版本名称
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 从 yyyyMM 中取月份
	 */
	public static int getMonthFromDate(String date) {
		// Takes the two characters after the year, e.g. "201803" gives 3; a string shorter than 6
		// characters, or non-digits in those places, throws.
		return Integer.parseInt(date.substring(4, 6));
	}

	/**
	 * 按 id 倒序排列（最新的在前）
	 */
	public static void sortListViewById(List<News> list) {
		Collections.sort(list, new Comparator<News>() {
			@Override
			public int compare(News lhs, News rhs) {
				// Putting rhs before lhs gives descending order, e.g. ids 3, 12, 7 become 12, 7,
				// 3; numeric comparison puts "12" ahead of "7", which string order would not.
				return Long.compare(Long.parseLong(rhs.getId()), Long.parseLong(lhs.getId()));
			}
		});
	}

	/**
	 * SD卡目录 dir 下文件 name 的绝对路径，并创建目录
	 */
	public static String creatUri(String dir, String name) {
		// dir is appended to the storage path as it is, so it should begin with a separator, e.g.
		// "/pics" rather than "pics".
		File folder = new File(Environment.getExternalStorageDirectory() + dir);
		if (!folder.exists()) {
			// A failed mkdirs is not reported; the path is returned regardless.
			folder.mkdirs();
		}
		return new File(folder, name).getAbsolutePath();
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean isExitsSdcard() {
		// True only when external storage is mounted read-write; a read-only mount reports a
		// different state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存图片为 PNG
	 *
	 * @param isDelete 文件已存在时是否覆盖
	 * @return 是否写入
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap, boolean isDelete) {
		if (TextUtils.isEmpty(path) || bitmap == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// An existing file is kept and false is returned unless isDelete allows replacing it.
		if (file.exists()) {
			if (!isDelete) {
				return false;
			}
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so quality 100 has no effect; ok reports whether compress
			// succeeded.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closed in finally so the stream is released on both success and failure.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output has the same size and an alpha channel, so the cut-off corners can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// This rounded shape becomes the mask: under SRC_IN the bitmap drawn next keeps only the
		// pixels over it, and the corners stay clear; pixels is the corner radius in both
		// directions.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			// A file without the tag counts as normal orientation.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Any other value, such as a mirrored orientation, gives 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// createBitmap computes the rotated bounds, so 90 degrees turns a 400x300 bitmap into
		// 300x400 without clipping.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 requests only the basic package info, which holds the version fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 号码只留数字和 + * # （界面上的号码可能带有文字） */
	private static String cleanNumber(String phone) {
		if (phone == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			// "Tel: 010-1234 ext" gives "0101234".
			if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void startIntent(Context context, Intent intent, String failHint) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-activity context, such as the application, requires
			// this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, failHint, Toast.LENGTH_SHORT).show();
		}
	}
}
