/*
 * Names the mobile carrier of a mainland phone number from its first three digits. normalize first
 * reduces the input to bare digits without the 86 country code. execute then checks that the
 * number has 11 digits and starts with 1, and looks its prefix up in three disjoint sets.
 */
package com.solnobex.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 根据手机号号段判断运营商
 */
public class MobileUtil {
	private static final String CHINA_MOBILE = "中国移动";
	private static final String CHINA_UNICOM = "中国联通";
	private static final String CHINA_TELECOM = "中国电信";
	private static final String UNKNOWN = "未知";

	/**
	 * A prefix found in none of the three sets, such as 170, gives the unknown result.
	 */
	private static final Set<String> MOBILE_PREFIX = new HashSet<String>(Arrays.asList(
			"134", "135", "136", "137", "138", "139", "147", "150", "151", "152",
			"157", "158", "159", "178", "182", "183", "184", "187", "188", "198"));
	private static final Set<String> UNICOM_PREFIX = new HashSet<String>(Arrays.asList(
			"130", "131", "132", "145", "155", "156", "166", "175", "176", "185", "186"));
	private static final Set<String> TELECOM_PREFIX = new HashSet<String>(Arrays.asList(
			"133", "149", "153", "173", "177", "180", "181", "189", "199"));

	private MobileUtil() {
	}

	/**
	 * 返回运营商名称：中国移动 / 中国联通 / 中国电信 / 未知
	 * 号码可带 +86、0086、空格或横线
	 */
	public static String execute(String phone) {
		String number = normalize(phone);
		// Null input normalizes to "" and fails this test; so does "1391234567", which has only 10
		// digits.
		if (number.length() != 11 || number.charAt(0) != '1') {
			return UNKNOWN;
		}
		String prefix = number.substring(0, 3);
		if (MOBILE_PREFIX.contains(prefix)) {
			return CHINA_MOBILE;
		} else if (UNICOM_PREFIX.contains(prefix)) {
			return CHINA_UNICOM;
		} else if (TELECOM_PREFIX.contains(prefix)) {
			return CHINA_TELECOM;
		}
		return UNKNOWN;
	}

	/** 只留数字，去掉国家码 86 */
	private static String normalize(String phone) {
		if (phone == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		String number = sb.toString();
		// Example: "+86 181-7890-1234" keeps "8618178901234", which has 13 digits and starts with
		// 86, so "18178901234" remains and its prefix 181 is in TELECOM_PREFIX.
		if (number.length() == 15 && number.startsWith("0086")) {
			number = number.substring(4);
		} else if (number.length() == 13 && number.startsWith("86")) {
			number = number.substring(2);
		}
		return number;
	}
}
