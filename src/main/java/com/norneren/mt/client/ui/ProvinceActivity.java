/*
 * Shows a list of provinces loaded from the local database and returns the user's pick to the
 * caller through the intent that launched it. onCreate wires the back button, the list click
 * handler and the optional country row, then starts QueryDataTask. That task reads rows in the
 * background and, back on the UI thread, appends them to the shared provinces list and refreshes
 * the adapter. Every exit sets a result on the same launching intent. Code 105 is returned with
 * "pid" and "pname" added when the selection changes, and code 10 when it stays the same or the
 * user backs out.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.db.DBManager;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.ProvinceBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区地市
 *
 */
public class ProvinceActivity extends LemiActivity {
	
	private String TAG="ProvinceActivity";
	/**
	 * Backing list shared by the adapter, the click handler and the loader task. It is filled only
	 * in onPostExecute, on the UI thread, so the adapter never reads a half-built list.
	 */
	private List<ProvinceBean> provinces=new ArrayList<ProvinceBean>();
	private ProvinceAdapter adapter;
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.province);
		
		ImageView back=(ImageView)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Result 10 with the untouched intent tells the caller nothing changed.
				setResult(10,getIntent());
				finish();
			}
		});	
		
		setListViewEvent();
		setCountryEvent();
		
		new QueryDataTask().execute();		
	}

	private void setCountryEvent() {
		// The country row is shown only when the caller passed the boolean extra "All" as true; it
		// defaults to false.
		setItemVisible(R.id.tv_country, this.getIntent().getBooleanExtra("All",false));
		View v=this.findViewById(R.id.tv_country);
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v1) {
				
				Intent i=ProvinceActivity.this.getIntent();
				
				//原依始条件：国家，省都为选择
				String origin=i.getStringExtra("city");
				// A null "city" extra means there was no prior selection, so choosing the country
				// reports a change with pid "0". If the prior "city" already equals the
				// placeholder name written below, result 10 is returned unchanged. Any other prior
				// value reports 105 with pid "0".
				if (origin==null){
					//选择全国
					i.putExtra("pid","0");
					i.putExtra("pname","城市");		
					
					setResult(105,i);	
					finish();	
				}else if (origin.equals("城市")){
					//原依始选择也是全国，无改变，直接返回。
					setResult(10,getIntent());
					finish();
				}else {
					//原依始选择其它，现全国
					i.putExtra("pid","0");
					i.putExtra("pname","城市");		
					
					setResult(105,i);	
					finish();					
				}
			}			
		});		
	}
	private void setListViewEvent(){
		
		adapter=new ProvinceAdapter();
		this.listview=(ListView)this.findViewById(R.id.province_listview);
		this.listview.setAdapter(adapter);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes provinces directly, which matches the rows because getCount
				// and getView read the same list.
				ProvinceBean p=provinces.get(position);
				Intent i=ProvinceActivity.this.getIntent();
				
				String origin=i.getStringExtra("city");
				// The rule is the same as for the country row. No prior "city", or a name
				// different from the tapped one, yields 105 with the province's id and name. A
				// prior "city" equal to the tapped name (case-sensitive) returns 10 with no extras
				// added.
				if (origin==null){
					//原依始选择全国
					i.putExtra("pid",p.getId());
					i.putExtra("pname",p.getPname());		
					
					setResult(105,i);	
					finish();	
				}else if (origin!=null && origin.equals(p.getPname())){
					//原依始选择相同，无改变，直接返回。
					setResult(10,getIntent());
					finish();
				}else {
					//原依始选择其它，现province改变
					i.putExtra("pid",p.getId());
					i.putExtra("pname",p.getPname());	
					
					setResult(105,i);	
					finish();					
				}
			}			
		});
	}

	private void updateListView() {
		// With no provinces the list is hidden rather than shown empty, and nothing in this
		// activity makes it visible again.
		if (provinces.isEmpty()){
			this.listview.setVisibility(View.GONE);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b=true;
		// Releasing the back key finishes with result 10, like the back button, and reports the
		// event as consumed; other keys get the default handling.
		if ( KeyEvent.KEYCODE_BACK == keyCode){
			setResult(10,getIntent());
			finish();
		}else b=super.onKeyUp(keyCode, event);
		return b;
	}
	
	class ProvinceAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceBean p=provinces.get(position);
			
			// A fresh row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			inflater = (LayoutInflater) ProvinceActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.address_item, null);
			
			TextView name=(TextView)view.findViewById(R.id.address_name);
			name.setText(p.getPname());

			return view;
		}
		
	}
	
	//数据库查询
	class QueryDataTask extends AsyncTask<Void,Void,Void>{

		private List<ProvinceBean> loaded=new ArrayList<ProvinceBean>();


		@Override
		protected Void doInBackground(Void... params) {
			
			LogUtil.d(TAG, "query province");
			try{
				// Cities whose parent id is "0" are taken as the top-level provinces. Each becomes
				// a ProvinceBean carrying the city's id, with its getFname value as the name.
				DBManager db=new DBManager(ProvinceActivity.this);
				//read province
				List<City> cities=db.queryCityByPid("0");
				db.closeDB();
				
				for (City c :cities){
					ProvinceBean p=new ProvinceBean();
					p.setId(c.getId());
					p.setPname(c.getFname());
					loaded.add(p);
				}

			}catch(Exception ex){
				// Any database failure is only logged and leaves loaded empty or partly filled;
				// with nothing loaded, onPostExecute then hides the list.
				LogUtil.d("province", "query db",ex);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the list is changed on the same thread the adapter reads
			// it from.
			provinces.addAll(loaded);
			updateListView();
		}
		
	}

}
