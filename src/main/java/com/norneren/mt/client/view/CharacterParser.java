/*
 * Turns text into lowercase ASCII pinyin one Han character at a time through a single shared
 * instance, leaving every other char unchanged.
 */
package com.norneren.mt.client.view;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音：每个汉字换成不带声调的小写拼音，其他字符原样保留，例如"张三"得到"zhangsan"
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
	}

	/**
	 * 汉字转拼音
	 */
	public String getSelling(String chs) {
		// Null gives an empty string rather than an exception.
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// The check is per char, so each Han char is transliterated on its own and its
			// syllables are joined with no separator.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				buffer.append(convert(String.valueOf(c)));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/** 单个汉字转拼音 */
	private synchronized String convert(String ch) {
		// Built lazily on the first Han char. The method is synchronized so concurrent callers
		// build and share one transliterator. trim drops any spaces the transliteration leaves
		// around a syllable.
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
		}
		return transliterator.transliterate(ch).trim();
	}
}
