/*
 * Drops emoji code points from text being typed or pasted, and keeps everything else.
 */
package com.norneren.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：屏蔽表情符号
 */
public class EmojiFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = new StringBuilder();
		boolean changed = false;
		int i = start;
		while (i < end) {
			// Walks by code point, not by char, so a surrogate pair is kept or dropped as a whole.
			int cp = Character.codePointAt(source, i);
			int len = Character.charCount(cp);
			if (isEmoji(cp)) {
				changed = true;
			} else {
				sb.append(source, i, i + len);
			}
			i += len;
		}
		// Null tells the framework to accept the input unchanged, while a string replaces it. For
		// example, "a" followed by one emoji becomes "a".
		return changed ? sb.toString() : null;
	}

	private static boolean isEmoji(int cp) {
		return cp >= 0x1F000 && cp <= 0x1FAFF // 表情、符号、图形
				|| cp >= 0x2600 && cp <= 0x27BF // 杂项符号、装饰符号
				|| cp >= 0xFE00 && cp <= 0xFE0F // 变体选择符
				|| cp == 0x200D // 零宽连接符
				|| cp >= 0x2B00 && cp <= 0x2BFF;
	}
}
