/*
 * Caches the views of one inflated list row and offers chained setters that fill them. get either
 * inflates a new row and stores the holder as its tag, or recovers that holder from a recycled
 * row, so one holder serves many positions over time. getView looks each id up once and keeps the
 * result in a SparseArray. Image setters pass URLs to ImageLoader with display options. Several of
 * them store those options in the shared options field, which setImageByParam falls back to for
 * unknown types, so the last such call on a holder shapes later ones.
 */
package com.jf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.view.CircleImageView;

import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Set;

public class ViewHolder {

	private String TAG = ViewHolder.class.getSimpleName();
	/**
	 * Entries are never removed, so a view found once comes from the cache on later calls.
	 */
	private final SparseArray<View> mViews;

	/**
	 * Set only when the holder is created; get does not update it on reuse.
	 */
	private int mPosition;
	private View mConvertView;
	/**
	 * Same set object as the owning adapter's, so additions here reach the adapter's click wiring.
	 */
	private Set<Integer> clickableIds;

	private DisplayImageOptions options;
	private ViewHolder(Context context, ViewGroup parent, int layoutId,int position, Set<Integer> clickableIds) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// Inflated without a root, so the parent argument goes unused here.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
		// Storing the holder as the row's tag is what lets get recover it when the row is
		// recycled.
		mConvertView.setTag(this);
		this.clickableIds = clickableIds;
		// Initial circle options. Several setters replace this field,
		// and later calls on the same holder then use the replaced value.
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position, Set<Integer> clickableIds) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position, clickableIds);
		} else {
			// A reused row returns its existing holder unchanged; the position argument is not
			// applied to it.
			return (ViewHolder) convertView.getTag();
		}
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 模仿findViewById
	 * @param viewId 需要获取的控件的Id
	 * @return 传入的viewId对应的V
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// The cast to T is unchecked, so asking for the wrong view type fails with
		// ClassCastException at the caller's assignment.
		View view = mViews.get(viewId);
		// An id missing from the layout is stored as null and looked up again on the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public void setViewClickable(int rId){
		// Adds to the adapter's shared set, so the id becomes clickable in every row, not just
		// this one.
		clickableIds.add(rId);
	}

	/**
	 * 设置TextView的文字
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		// Null text is shown as an empty string; an id missing from the row is skipped.
		if (view != null)
			view.setText(text == null ? "" : text);
		return this;
	}

	/**
	 * 设置控件是否可见
	 * @param viewId 需要设置控件的Id
	 * @param show 是否显示
	 */
	public ViewHolder setVisibility(int viewId, boolean show) {
		View view = getView(viewId);
		if (view != null) {
			// false leaves the view INVISIBLE, so it still takes up its space.
			if (show)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	/**
	 * 设置控件是否可见
	 * @param viewId 需要设置控件的Id
	 * @param gone 是否显示
	 */
	public ViewHolder setGone(int viewId, boolean gone) {
		View view = getView(viewId);
		if (view != null) {
			// The flag acts as show: true makes the view VISIBLE, false makes it GONE and frees
			// its space.
			if (gone)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置图片资源
	 * @param viewId 需要设置ImageView的Id
	 * @param drawableId R.drawable里面的某一个
	 */
	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		if (view != null)
			view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 设置背景色
	 * @param viewId 需要设置控件的Id
	 * @param color 颜色值
	 */
	public ViewHolder setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		if (view != null)
			view.setBackgroundColor(color);
		return this;
	}

	/**
	 * 设置ImageView的图片
	 * @param viewId 需要设置图片的ImageView的Id
	 * @param bm 设置的Bitmap对象
	 */
	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		if (view != null)
			view.setImageBitmap(bm);
		return this;
	}

	/**
	 * 设置ImageView的图片,使用url路径
	 * @param viewId 需要设置ImageView的Id
	 * @param url 图片的url
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		DisplayImageOptions displayImageOptions = null;
		// Fresh options with no displayer and 0 as the placeholder id; the shared options field is
		// left untouched.
		displayImageOptions = ImageUtil.initImageOptions(null, 0);
		ImageLoader.getInstance().displayImage(
				url,
				(ImageView) getView(viewId),
				displayImageOptions
		);
		return this;
	}

	/**
	 * 设置ImageView的图片,使用url路径
	 * @param viewId 需要设置ImageView的Id
	 * @param url 图片的url
	 * @param defaultRes 默认图片的ResourceId
	 */
	public ViewHolder setImageByUrl(int viewId, String url, int defaultRes) {
		DisplayImageOptions displayImageOptions = null;
		// Builds per-call options with defaultRes as the placeholder, again without touching the
		// shared field.
		displayImageOptions = ImageUtil.initImageOptions(null, defaultRes);
		ImageLoader.getInstance().displayImage(
				url,
				(ImageView) getView(viewId),
				displayImageOptions
		);
		return this;
	}

	/**
	 *获取位置,不要调用这个
	 */
	public int getPosition() {
		// Holds the position given at creation, which a recycled holder keeps.
		return mPosition;
	}

	public ViewHolder setCircleImageByUrl(int viewId, String url) {
		// Uses local options, so the shared field keeps whatever it held before.
		DisplayImageOptions circleOptions = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
		ImageLoader.getInstance().displayImage(url,(ImageView) getView(viewId),circleOptions);
		return this;
	}
	public ViewHolder setCircleImageByUrlForStudent(int viewId, String url) {
		View view = getView(viewId);
		// Loading is skipped when the id is not in this row.
		if(view != null){
			DisplayImageOptions displayImageOptions = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.iv_default_student_circle);
			ImageLoader.getInstance().displayImage(url,(ImageView) view,displayImageOptions);
		}
		return this;
	}

	public ViewHolder setRoundedImageByUrl(int viewId, String url) {
		// Overwrites the shared options, so a later setImageByParam with an unknown type on this
		// holder draws rounded corners. The radius is 5 pixels.
		options = ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), R.drawable.my_default_photo);
		ImageLoader.getInstance().displayImage(url,(ImageView) getView(viewId),options);
		return this;
	}

	/**
	 * 根据传入的参数的不同来设置不同的图片
	 * @param viewId 需要设置的控件的Id
	 * @param url 图片路径
	 * @param type 图片类型,0-圆形,1-圆角矩形,2-实形
	 * @param defaultImageId 默认未加载完成图片ID
	 */
	public ViewHolder setImageByParam(int viewId,String url,int type,int defaultImageId) {
		// Types 0 and 1 use defaultImageId, while type 2 takes options from Util and ignores it.
		// Any other type keeps the holder's current options: after setImageByUrl2, a type 7 call
		// shows the loading-background placeholder, and on a fresh holder it gets the circle
		// default photo.
		switch (type) {
		case 0:
			options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), defaultImageId);
			break;
		case 1:
			options = ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), defaultImageId);
			break;
		case 2:
			options = Util.getListviewDisplayImageOptions();
			break;
		default:
			break;
		}
		ImageLoader.getInstance().displayImage(url,(ImageView) getView(viewId),options);

		return this;
	}

	public ViewHolder setImageByUrl2(int viewId, String url) {
		// Replaces the shared options with a displayer-free set and the loading background, which
		// later unknown-type setImageByParam calls on this holder reuse.
		options = ImageUtil.initImageOptions(null, R.drawable.img_loading_bg);
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId), options);
		return this;
	}

	public ViewHolder setCircleImageByUrl2(int viewId, String url) {
		options = ImageUtil.initImageOptions(null, R.drawable.img_loading_bg);
		// The view must be a CircleImageView or the cast throws ClassCastException; the shared
		// options are replaced as in setImageByUrl2.
		ImageLoader.getInstance().displayImage(url, (CircleImageView) getView(viewId),options);
		return this;
	}
}
