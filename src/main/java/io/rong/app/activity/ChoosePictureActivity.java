/*
 * Lists every image path from the media store, lets the user toggle up to max of them in a grid,
 * and returns the chosen paths. paths holds all images, and selected holds the chosen subset in
 * tap order. The adapter reads both to draw check marks, and every tap updates selected, then
 * redraws the grid and the counter text.
 */
package io.rong.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;

/**
 * Picks up to "max" pictures (default 9) from the device's pictures, newest first. "确定" answers
 * RESULT_OK with their paths in "data"; back answers nothing.
 */
public class ChoosePictureActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Filled once in onCreate before the adapter is created, so getCount sees the full list.
	 */
	private final ArrayList<String> paths = new ArrayList<>();
	/**
	 * Kept in tap order, which is the order returned to the caller.
	 */
	private final ArrayList<String> selected = new ArrayList<>();
	private int max;
	private TextView tvOk;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_choose_picture);
		// A max of 0 or less lets nothing be chosen; every tap on an unchosen picture then shows
		// the limit message.
		max = getIntent().getIntExtra("max", 9);
		findViewById(R.id.back).setOnClickListener(this);
		tvOk = (TextView) findViewById(R.id.tv_choose_ok);
		tvOk.setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.gv_choose_picture);
		loadPictures();
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		showCount();
	}

	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only projected column, which holds the file path.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private void showCount() {
		// Shows the chosen count and the limit through the format string, e.g. 3 of 9.
		tvOk.setText(getString(R.string.im_choose_picture_ok, selected.size(), max));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// Paths identify pictures, so a second tap on the same one unselects it. With max 9 and 9
		// chosen, tapping a new picture shows the limit toast and changes nothing, while tapping a
		// chosen one drops the count to 8.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < max) {
			selected.add(path);
		} else {
			Util.toast(getString(R.string.im_choose_picture_max, max));
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_choose_ok) {
			Intent data = new Intent();
			// Sends the same list the screen holds, so the order matches the taps.
			data.putStringArrayListExtra("data", selected);
			setResult(RESULT_OK, data);
		}
		// Back reaches here without setResult, so the caller gets RESULT_CANCELED and no data.
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoosePictureActivity.this).inflate(R.layout.im_item_choose_picture, parent, false);
			}
			ImageView picture = (ImageView) convertView.findViewById(R.id.iv_choose_picture);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_choose_picture);
			String path = paths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, picture);
			// Set on every bind because grid cells are recycled.
			check.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
