/*
 * Lists the cities under the province id passed in the intent and returns the one chosen to the
 * caller. QueryDataTask reads them from the local database off the main thread, then merges them
 * into the cities list that CityAdapter renders. Picking a different city returns result 107 with
 * cid and cname. Picking the current city, the back icon or the back key returns 10 with the
 * intent unchanged. A province with no cities shows itself as the only entry.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.db.DBManager;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.CityBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends LemiActivity{
	
	/**
	 * Changed only on the main thread: the task fills its own list and merges it in onPostExecute.
	 */
	private List<CityBean> cities;
	private CityAdapter adapter;
	private ListView listview;
	private String pid;
	private String pname;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cities = new ArrayList<CityBean>();
		setContentView(R.layout.city);
		pid = getIntent().getStringExtra("pid");
		// The "city" extra serves both as the fallback entry name and as the current selection
		// compared on click.
		pname = getIntent().getStringExtra("city");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(10, getIntent());
				finish();
			}
		});
		setListViewEvent();
		new QueryDataTask().execute();
	}

	private void setListViewEvent() {
		adapter = new CityAdapter();
		listview = (ListView) findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CityBean c = cities.get(position);
				Intent i = getIntent();
				// A null "city" extra means there is no current selection, so any pick returns
				// 107. A tapped name equal to the extra returns 10 without the slide animation.
				if(i.getStringExtra("city")==null){
					i.putExtra("cid", c.getId());
					i.putExtra("cname", c.getCname());
					setResult(107, i);
					finish();
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}else if(i.getStringExtra("city").equals(c.getCname())){// 选择的是原来的城市
					setResult(10, getIntent());
					finish();
				}else{
					i.putExtra("cid", c.getId());
					i.putExtra("cname", c.getCname());
					setResult(107, i);
					finish();
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}
	
			}
		});
	}

	private void updateListView() {
		// The fallback entry uses pid as its id, so picking it with no "city" extra returns 107
		// with the province id as cid.
		if (cities.isEmpty()) {
			CityBean cb= new CityBean();
			cb.setId(pid);
			cb.setCname(pname);
			cities.add(cb);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(10, getIntent());
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public int getCount() {
			return cities.size();
		}

		public Object getItem(int position) {
			return cities.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row shows only the city name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			CityBean c = cities.get(position);
			inflater = (LayoutInflater) CityActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(c.getCname());
			return view;
		}

	}

	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread so that cities is never modified off the main thread.
		 */
		private final List<CityBean> loaded = new ArrayList<CityBean>();

		@Override
		protected Void doInBackground(Void... params) {
			// If the query throws, whatever was loaded is still merged, and updateListView adds
			// the fallback entry only when nothing was loaded.
			try {
				DBManager db = new DBManager(CityActivity.this);
				List<City> city = db.queryCityByPid(pid);
				for (City c : city) {
					CityBean cb = new CityBean();
					cb.setId(c.getId());
					cb.setCname(c.getFname());
					loaded.add(cb);
				}
				db.closeDB();
			} catch (Exception ex) {
				LogUtil.d("City", "query db", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			cities.addAll(loaded);
			updateListView();
		}

	}

}
