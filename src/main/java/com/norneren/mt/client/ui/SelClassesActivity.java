/*
 * Deprecated screen that lists classes from the app object in a grid and returns the picked one to
 * the caller. A tap on a grid item returns "classid", "classname" and "position" with result
 * SELECT_CLASS, and also stores the item as the app's selected class unless it is a school entry.
 * An optional "all" label returns the whole-school name instead. The back arrow and the hardware
 * back key both return result code 2 with the unchanged intent. Each close plays a left-to-right
 * transition through the finish override, and onResume and onPause report the page to Umeng
 * analytics.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SelClassesActivity extends LemiActivity{
	
	private List<Classes> classes = new ArrayList<Classes>();
	
	private GridView gridview; 
	
	private String classid;
	
	private DistrictAdapter adapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classtypelist);
		
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getString(R.string.please_choose_class));
		
		boolean showSchool = getIntent().getBooleanExtra("showSchool", false);
		// The "showSchool" flag from the caller decides which list the app supplies; both the grid
		// and the click handler read this same list by position.
		classes = getApp().getClassAndSchoolInfo(showSchool);
		
		classid = getApp().getSelClass().getClassid();
		
		setAllClassesEvent();
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SelClassesActivity.this.setResult(2, getIntent());
				SelClassesActivity.this.finish();
			}			
		});
		
		setListViewEvent();
		setGuestureEvent(this,R.id.parentframe);
		setGuestureEvent(this,R.id.province_listview);
	}

	private void setAllClassesEvent() {
		TextView  tvAll = (TextView) findViewById(R.id.tv_all);
		// The "all" label is shown when "allclass" is true; any non-null "all" extra also shows it
		// and changes its text to the whole-school name, overriding the first check.
		if(getIntent().getBooleanExtra("allclass", false)){
			tvAll.setVisibility(View.VISIBLE);
		}else{
			tvAll.setVisibility(View.GONE);
		}
		if(getIntent().getStringExtra("all") != null){
			tvAll.setVisibility(View.VISIBLE);
			tvAll.setText(R.string.the_whole_school);
		}
		
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnAllClass();
			}
		});
	}

	private void returnAllClass(){
		String ids = "";
		// Reusing the launching intent sends the caller's own extras back along with classid and
		// classname.
		Intent intent = getIntent();
		intent.putExtra("classid", ids);
		intent.putExtra("classname", getString(R.string.the_whole_school));
		
		// The result is set before closing because a result set after finishing is not delivered.
		setResult(SELECT_CLASS, intent);
		onBackPressed();
	}

	private void setListViewEvent() {
		adapter = new DistrictAdapter() ;
		
		gridview = (GridView) findViewById(R.id.gridView);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,final View view, int position,
					long id) {
				Classes p = classes.get(position);
				// School entries are still returned to the caller but never replace the app's
				// selected class.
				if(!p.isSchool()){
					getApp().setSelClass(p);
				}
				Intent intent = getIntent();
				LogUtil.i("p.getClassid()="+p.getClassid()+",position="+position+",classStatus="+p.isSchool());
				intent.putExtra("classid", p.getClassid());
				intent.putExtra("classname", p.getClassname());
				intent.putExtra("position", position);
				
				setResult(SELECT_CLASS, intent);
				finish();
			}
		});
		
	}
	
	class DistrictAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public int getCount() {
			return classes.size();
		}

		public Object getItem(int position) {
			return classes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new item view on every call, showing only the class name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Classes p;
			p = classes.get(position);

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.class_type_item, null);
			TextView name = (TextView) view.findViewById(R.id.tv_type);
			name.setText(p.getClassname());
			return view;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * The back key is handled on key up, returns result code 2 with the original intent and
	 * consumes the event by returning true.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			this.setResult(2, getIntent());
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Every close in this class goes through finish, so the same left-to-right animation plays
	 * whichever way the screen is left.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	
	/**
	 * Page start and resume here pair with the page end and pause in onPause so Umeng can measure
	 * time spent on this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.select_classes);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.select_classes);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.select_classes);
		MobclickAgent.onPause(this);
	}
}
