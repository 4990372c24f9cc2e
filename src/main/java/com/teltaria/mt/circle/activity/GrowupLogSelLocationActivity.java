/*
 * Shows the caller's list of places and returns the index of the tapped one. The list is only
 * displayed; the caller maps the index back into its own list.
 */
package com.teltaria.mt.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the places nearby ("data": maps of "name" and "address"; the first is "don't show the
 * location"). Tapping one answers result code 3 with its index in "position".
 */
public class GrowupLogSelLocationActivity extends LemiActivity implements AdapterView.OnItemClickListener {
    /**
     * One keyed map per row, read only by the adapter.
     */
    private ArrayList<HashMap<String, String>> data;

    /**
     * The extra comes back as a Serializable, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growup_log_sel_location);
        setBackEvent();
        data = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
        // A missing extra gives an empty list, so the adapter never sees null.
        if (data == null) {
            data = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.lv_sel_location);
        listView.setAdapter(new LocationAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row index equals the index into data, because the adapter maps positions one to one
        // with no header rows.
        intent.putExtra("position", position);
        setResult(3, intent);
        finish();
        // The transition is set after finish so it applies to this screen's exit.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    private class LocationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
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
            // Rows are recycled, so every field below is set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(GrowupLogSelLocationActivity.this)
                        .inflate(R.layout.item_growup_log_location, parent, false);
            }
            HashMap<String, String> item = data.get(position);
            ((TextView) convertView.findViewById(R.id.tv_location_name)).setText(item.get("name"));
            TextView address = (TextView) convertView.findViewById(R.id.tv_location_detail);
            address.setText(item.get("address"));
            // Rows without an address collapse that line. Recycled rows need the VISIBLE branch to
            // show it again.
            address.setVisibility(item.get("address") == null ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
