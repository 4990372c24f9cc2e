/*
 * Pairs an emoji's Unicode code point with a drawable resource id, and neither changes after
 * construction. AndroidEmoji creates one for each code point of its range, with res 0.
 */
package io.rong.app.model;

import java.io.Serializable;

/**
 * One emoji of the emoji panel: its code point and the drawable that shows it (0 for none). Code 0 is
 * an empty cell.
 */
public class Emoji implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private int res;

	public Emoji(int code, int res) {
		this.code = code;
		this.res = res;
	}

	public int getCode() {
		return code;
	}

	public int getRes() {
		return res;
	}
}
