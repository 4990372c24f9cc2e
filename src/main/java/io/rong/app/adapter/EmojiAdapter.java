/*
 * Renders a list of emoji entries as fixed-size text cells, one emoji per cell, with the final
 * blank entry used as the delete key.
 */
package io.rong.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.app.model.Emoji;

import java.util.List;

/**
 * One page of the emoji grid: each cell shows its emoji; empty cells (code 0) stay blank, except the
 * last one, which is the delete key.
 */
public class EmojiAdapter extends BaseAdapter {
	private Context context;
	private List<Emoji> data;

	public EmojiAdapter(Context context, List<Emoji> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled cell, which is always a TextView created below.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			// 40 dp per side, converted to pixels with the screen density; e.g. density 3 gives
			// 120 px.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(24);
		}
		Emoji emoji = data.get(position);
		if (emoji.getCode() != 0) {
			// toChars handles code points above U+FFFF, which need two chars.
			cell.setText(new String(Character.toChars(emoji.getCode())));
		} else if (position == data.size() - 1) {
			// Only the last blank entry becomes the delete key. Other blank entries get empty text
			// so recycled cells drop their old emoji.
			cell.setText("\u232B");
		} else {
			cell.setText("");
		}
		return cell;
	}
}
