/*
 * Shows or picks one location. In picking mode the name field is editable and a confirm button
 * returns the point and name; otherwise both are read-only and only back is offered. latLngInfo is
 * the shared state: it comes from the extras, from a chat location message, or, when picking
 * without a start point, from one fix of the location client. showCoordinate re-renders it after
 * each change.
 */
package io.rong.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.norneren.home.bean.LatLngInfo;
import com.teltaria.mxteacher.gardener.R;

import io.rong.message.LocationMessage;

/**
 * A place on the map. Shown ("isSetSOS" false, or a chat's LocationMessage in "location"): the place's
 * name and coordinates. Picked ("isSetSOS" true): starts at "latLngInfo" or, without it, where the device
 * is; the name can be edited; "确定" answers result code 123 with "latLngInfo", "location" and
 * "detailaddress" (the name). Drawing the map itself needs the device's map service.
 */
public class SOSOLocationActivity extends Activity implements View.OnClickListener {
	public static final int RESULT_LOCATION = 123;
	private boolean isSetSOS;
	private LatLngInfo latLngInfo;
	private TextView tvCoordinate;
	private EditText etAddress;
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_soso_location);
		findViewById(R.id.back).setOnClickListener(this);
		TextView tvOk = (TextView) findViewById(R.id.tv_location_ok);
		tvOk.setOnClickListener(this);
		tvCoordinate = (TextView) findViewById(R.id.tv_location_coordinate);
		etAddress = (EditText) findViewById(R.id.et_location_address);

		isSetSOS = getIntent().getBooleanExtra("isSetSOS", false);
		latLngInfo = (LatLngInfo) getIntent().getSerializableExtra("latLngInfo");
		// A location message takes precedence over a "latLngInfo" extra and also fills the name.
		LocationMessage message = getIntent().getParcelableExtra("location");
		if (message != null) {
			latLngInfo = new LatLngInfo(message.getLat(), message.getLng());
			etAddress.setText(message.getPoi());
		}
		etAddress.setEnabled(isSetSOS);
		tvOk.setVisibility(isSetSOS ? View.VISIBLE : View.GONE);
		// Only picking mode without any start point asks for a fix; shown locations never start
		// the client.
		if (latLngInfo == null && isSetSOS) {
			locate();
		}
		showCoordinate();
	}

	private void locate() {
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stops after the first answer, so the point is fixed once and not tracked.
				locationClient.stop();
				if (location == null) {
					// A null fix leaves the coordinate text showing the locating message.
					return;
				}
				latLngInfo = new LatLngInfo(location.getLatitude(), location.getLongitude());
				// Fills the name only while the field is empty, so text the user already typed is
				// kept.
				if (TextUtils.isEmpty(etAddress.getText()) && !TextUtils.isEmpty(location.getAddrStr())) {
					etAddress.setText(location.getAddrStr());
				}
				showCoordinate();
			}
		});
		locationClient.start();
	}

	private void showCoordinate() {
		// Null means no fix yet. Otherwise the text is "lat,lng", e.g. "39.9,116.4".
		tvCoordinate.setText(latLngInfo == null ? getString(R.string.im_locating) : latLngInfo.lat + "," + latLngInfo.lng);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_location_ok) {
			// Confirming before a fix arrives does nothing and keeps the screen open.
			if (latLngInfo == null) {
				return;
			}
			String address = etAddress.getText().toString().trim();
			Intent data = new Intent();
			data.putExtra("latLngInfo", latLngInfo);
			data.putExtra("location", address);
			// The trimmed name goes into both extras.
			data.putExtra("detailaddress", address);
			setResult(RESULT_LOCATION, data);
		}
		// Back reaches here without setResult, so the caller gets RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	@Override
	protected void onDestroy() {
		// Stops a client still waiting for a fix when the screen closes early.
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}
}
