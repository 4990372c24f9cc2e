/*
 * Builds the panel's emoji list lazily on first use and tells whether a string holds one of its
 * code points. ensure wraps text for display without adding any spans.
 */
package io.rong.app.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import io.rong.app.model.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji set of the chat input: the emoticon block of Unicode (U+1F600 to U+1F64F), shown by the
 * system's own emoji font, so text with emoji needs no images.
 */
public class AndroidEmoji {
	private static final int FIRST = 0x1F600, LAST = 0x1F64F;
	private static List<Emoji> emojiList;

	public static void init(Context context) {
		// The 80 code points from 0x1F600 to 0x1F64F are listed once. The context is never used,
		// so getEmojiList can pass null.
		if (emojiList == null) {
			List<Emoji> list = new ArrayList<>();
			for (int code = FIRST; code <= LAST; code++) {
				list.add(new Emoji(code, 0));
			}
			emojiList = list;
		}
	}

	public static List<Emoji> getEmojiList() {
		init(null);
		return emojiList;
	}

	/** Whether the text holds an emoji of the set. */
	public static boolean isEmoji(String text) {
		if (text == null) {
			return false;
		}
		// Steps by code point rather than by char, because these emoji are surrogate pairs. For
		// "a" followed by U+1F600, the loop checks 0x61 at index 0 and finds the emoji at index 1.
		for (int i = 0; i < text.length(); ) {
			int code = text.codePointAt(i);
			if (code >= FIRST && code <= LAST) {
				return true;
			}
			i += Character.charCount(code);
		}
		return false;
	}

	/** The text ready to show, emoji included (drawn by the system font); "" for null. */
	public static CharSequence ensure(String text) {
		return new SpannableStringBuilder(text == null ? "" : text);
	}
}
