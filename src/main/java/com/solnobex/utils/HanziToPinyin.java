/*
 * Splits a string into one token per code point and pairs each single-char Chinese character with
 * its first pinyin reading, in lowercase, without tones and with ü written as v; every other
 * character maps to itself. A lazily created singleton holds the one output format, and get calls
 * toPinyin once per BMP character.
 */
package com.solnobex.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音：每个字符一个 Token，汉字给出拼音（小写、无声调），其它字符原样
 */
public class HanziToPinyin {

	public static class Token {
		/** 原字符 */
		public String source;
		/** 拼音或原字符 */
		public String target;

		public Token(String source, String target) {
			this.source = source;
			this.target = target;
		}
	}

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from
	 * building separate instances.
	 */
	private static HanziToPinyin sInstance;
	private final HanyuPinyinOutputFormat format;

	private HanziToPinyin() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/**
	 * 按字符拆分，第一个 Token 对应第一个字符
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		int i = 0;
		while (i < input.length()) {
			int codePoint = input.codePointAt(i);
			int count = Character.charCount(codePoint);
			String source = input.substring(i, i + count);
			String target = source;
			// Only BMP characters are looked up; a surrogate pair such as an emoji (count 2) keeps
			// itself as target.
			if (count == 1) {
				String pinyin = toPinyin(input.charAt(i));
				if (pinyin != null) {
					target = pinyin;
				}
			}
			tokens.add(new Token(source, target));
			// Advancing by count rather than 1 keeps both halves of a pair in one token, so "a"
			// plus an emoji gives two tokens, not three.
			i += count;
		}
		return tokens;
	}

	/** 汉字的第一个读音，非汉字返回 null */
	private synchronized String toPinyin(char c) {
		try {
			// A character with several readings returns several entries, and only index 0 is used.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0 && pinyins[0] != null && pinyins[0].length() > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}
}
