/*
 * Shows the app's type list in a grid, labelling each cell with its "name" entry, and answers the
 * caller through setResult. When a different type is picked, it returns code 4 with typeid and
 * typename added to the launching intent. When the current type is picked, or the screen is left
 * by the back button or back key, it returns code 10.
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择活动类型：类型列表取自LemiApp.getTypeList()（每项有id和name），
 * 选中后以结果码4返回typeid和typename；返回键以结果码10返回。
 */
public class TypeGridActivity extends LemiActivity {

	private List<HashMap<String, String>> types;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_grid);
		types = getApp().getTypeList();
		// A null list from the app falls back to an empty list, so the grid shows no cells instead
		// of failing.
		if (types == null) {
			types = new ArrayList<HashMap<String, String>>();
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(10, getIntent());
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gv_type);
		gridView.setAdapter(new SimpleAdapter(this, types, R.layout.type_grid_item,
				new String[] { "name" }, new int[] { R.id.tv_type_name }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes types directly because the adapter was built on this same list.
				HashMap<String, String> type = types.get(position);
				Intent i = getIntent();
				// The pick counts as unchanged when its name equals the caller's classname extra.
				// For example, classname "Art" and a tapped "Art" cell give code 10 with no new
				// extras.
				if (type.get("name") != null && type.get("name").equals(i.getStringExtra("classname"))) {
					// 选择的是原来的类型
					setResult(10, i);
				} else {
					i.putExtra("typeid", type.get("id"));
					i.putExtra("typename", type.get("name"));
					setResult(4, i);
				}
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled on key up and consumed, so the back key always answers code 10 before the
		// activity closes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(10, getIntent());
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
