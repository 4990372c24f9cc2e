/*
 * Empty BaseActivity subclass that holds only a log tag.
 */
package io.rong.app.activity;

import com.norneren.client.base.BaseActivity;

public class MapLocationActivity extends BaseActivity {
	private String TAG = MapLocationActivity.class.getSimpleName();

}
