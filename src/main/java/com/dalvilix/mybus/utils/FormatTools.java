/*
 * Whole-string regex checks for user input; Pattern.matches must cover the entire string, so any
 * extra character fails.
 */
package com.dalvilix.mybus.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class FormatTools {

	// 密码：字母、数字和英文符号，不含空格和中文
	public static boolean isPwd(String str) {
		return Pattern.matches("[\\x21-\\x7E]+", str);
	}

	// 手机号：1开头的11位数字
	public static boolean IsPhoneNum(String str) {
		return Pattern.matches("1[3-9]\\d{9}", str);
	}

	// 手机号或固定电话(区号可带"-")
	public static boolean IsAllCallNum(String str) {
		// Landline form: 0, two or three more digits, an optional dash, then 7 or 8 digits, e.g.
		// 010-12345678.
		return IsPhoneNum(str) || Pattern.matches("0\\d{2,3}-?\\d{7,8}", str);
	}

	public static boolean isEmail(String str) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	// 只含数字(空串也算)
	public static boolean isNumeric(String str) {
		return Pattern.matches("\\d*", str);
	}

	// 正整数
	public static boolean isInteger(String str) {
		// Rejects "0" and leading zeros such as "007".
		return Pattern.matches("[1-9]\\d*", str);
	}
}
