/*
 * Lets the user pick a district under the parent id passed in the "cid" extra and hands the choice
 * back to the caller. onCreate wires the list and its adapter first, then starts QueryDataTask,
 * which reads matching City rows off the main thread and turns them into DistrictBean items.
 * onPostExecute merges them into the shared districts list that the adapter reads. A tap on a row
 * returns that row's id and name with result code 3.
 */
package com.norneren.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.db.DBManager;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.DistrictBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

public class DistrictActivity extends LemiActivity {
    /**
     * Backing list shared by the adapter and the click listener; it is only written on the main
     * thread in onPostExecute, so list view positions map directly to indexes here.
     */
    private List<DistrictBean> districts = new ArrayList<DistrictBean>();
    private ProvinceAdapter adapter;
    private ListView listview;
    private String cid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.district);

        // Parent id used as the query key; if the extra is absent it is null and goes to the query
        // as is.
        cid = getIntent().getStringExtra("cid");

        setBackEvent();
        setListViewEvent();

        setGuestureEvent(this, R.id.parentframe);
        setGuestureEvent(this, R.id.province_listview);

        new QueryDataTask().execute();
    }


    private void setListViewEvent() {
        adapter = new ProvinceAdapter();
        listview = (ListView) findViewById(R.id.province_listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DistrictBean d = districts.get(position);
                Intent i = new Intent();
                i.putExtra("did", d.getId());
                i.putExtra("dname", d.getDname());

                // The caller receives result code 3 with the "did" and "dname" extras; the screen
                // then leaves through onBackPressed rather than calling finish directly.
                setResult(3, i);
                onBackPressed();
            }
        });
    }

    private void updateListView() {
        // With no rows the list is hidden rather than shown empty; otherwise the adapter is told
        // to redraw from the now filled list.
        if (districts.isEmpty()) {
            listview.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    class QueryDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Results collect here on the worker thread and are copied into districts only on the main
         * thread, so the adapter never reads a half-built list.
         */
        private List<DistrictBean> loaded = new ArrayList<DistrictBean>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DBManager db = new DBManager(DistrictActivity.this);

                List<City> city = db.queryCityByPid(cid);
                for (City c : city) {
                    DistrictBean cb = new DistrictBean();
                    cb.setId(c.getId());
                    // The city's fname becomes the district's display name shown in each row.
                    cb.setDname(c.getFname());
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
            districts.addAll(loaded);
            updateListView();
        }
    }

    class ProvinceAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return districts.size();
        }

        @Override
        public Object getItem(int position) {
            return districts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they mean nothing beyond the current list order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DistrictBean p = districts.get(position);
            inflater = (LayoutInflater) DistrictActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh row with no parent instead of reusing convertView.
            View view = inflater.inflate(R.layout.address_item, null);

            TextView name = (TextView) view.findViewById(R.id.address_name);
            name.setText(p.getDname());

            return view;
        }
    }
}
