/*
 * Holds one face result: bound and raw_bound rectangles, a score and two point arrays; toString
 * prints only bound.
 */
package com.norneren.util.face;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {

	public Rect bound = new Rect();
	public Rect raw_bound = new Rect();
	public float score;
	public Point[] point;
	public Point[] raw_point;
	@Override
	public String toString() {

		return bound.toString();
	}
}
