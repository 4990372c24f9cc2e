/*
 * Shows a chat group's albums in a grid, loaded from a JSON web service. onCreate reads the group
 * id and master flag from the Intent, wires the back and "new" buttons, builds the grid over the
 * groupAlbums list and then fetches. fetchData sends a query whose response showData parses into
 * groupAlbums before notifying AlbumAdapter. A tap opens GroupAlbumManageActivity; a long press,
 * for the group master only, offers delete or view, and a delete removes the album from the list
 * once the server answers code "0". Child activities that finish with a result code of 1 or more
 * trigger a fresh fetch.
 */
package com.norneren.client.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.model.GroupAlbum;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.mt.client.adapter.AlbumAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumActivity extends LemiActivity implements AdapterView.OnItemClickListener{
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	private String TAG= "upload";
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	private String mGroupId;
	private String mGroupName;
	/**
	 * Holds the text of the last query response so that showData can parse it outside the
	 * listener.
	 */
	private String responseString = "";
	/**
	 * The list handed to AlbumAdapter; grid positions, after the adjustment in the click handlers,
	 * index into it.
	 */
	private List<GroupAlbum> groupAlbums = new ArrayList<GroupAlbum>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private GridView albumGridView = null;
	private AlbumAdapter albumAdapter = null;
	/**
	 * Read from the Intent, defaulting to false. It decides whether long presses open the album
	 * menu and is passed on to the manage screen.
	 */
	private boolean isGroupMaster = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		options = ImageUtil.initImageOptions(null, 0);
		//返回按钮
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideSoftInputView();
				// Returns result code 2 to the activity that opened this screen before closing it
				// with a left-to-right animation.
				GroupAlbumActivity.this.setResult(2,new Intent());
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
		// getGroupData must run before fetchData because doQuery sends mGroupId. initView must run
		// before fetchData because fetchData clears albumAdapter.
		setNewEvent();
		getGroupData();
		initView();
		fetchData();
	}

	private void initView() {
		albumGridView = (GridView) findViewById(R.id.album_gv);
		albumAdapter = new AlbumAdapter(this,groupAlbums);
		albumGridView.setAdapter(albumAdapter);
		albumGridView.setOnItemClickListener(this);
		albumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// When the position is larger than the row id, it is shifted back by one so it
				// indexes groupAlbums; for example, position 3 with id 2 becomes index 2.
				if(position>id) position--;
				if(isGroupMaster)
					showAlbumAlertDialog(position);
				
				// Returning false for non-masters leaves the press unconsumed, so the grid can
				// still treat it as an ordinary click.
				return isGroupMaster;
			}
		});
	}
	
	/**
	 * Menu entry 0 deletes and entry 1 opens the manage screen, both for the already-adjusted list
	 * index.
	 */
	protected void showAlbumAlertDialog(final int position1) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.photo_options);
		builder.setItems(new String[]{ getString(R.string.delete_album),getString(R.string.view_album)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					delAlbum(position1);
					break;
				case 1:
					goGroupAlbumManageActivity(position1);
					break;

				default:
					break;
				}

			}
		});
		// Cancel only dismisses the dialog.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		builder.create().show();
		
	}

	/**
	 * Uses request code 2; onActivityResult ignores the code and reloads whenever resultCode is at
	 * least 1. GroupAlbum must be Serializable or Parcelable for putExtra to accept it.
	 */
	protected void goGroupAlbumManageActivity(final int position1) {
		Intent intent = new Intent(this,GroupAlbumManageActivity.class);
		GroupAlbum ga = groupAlbums.get(position1);
		intent.putExtra("isGroupMaster", isGroupMaster);
		intent.putExtra("GroupAlbum", ga);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/**
	 * Sends cmd 109 with action 12 for the album at this index. On a network error the progress
	 * indicator is hidden and the list is left untouched.
	 */
	protected void delAlbum(final int position1) {

		showProgress(true);
		JSONObject request = doDel(position1).getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://service.example/jsonclient",
				request, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showDelResult(response,position1);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});

		getApp().addToRequestQueue(req);
	}

	/**
	 * A response without a "code" field changes nothing and shows no dialog. Code "0" removes the
	 * album at the index captured when the menu was shown.
	 */
	protected void showDelResult(JSONObject response, final int position1) {
		try {
			String code = null;
			if(response.has("code")){
				code = response.getString("code");
				if("0".equals(code)){
					groupAlbums.remove(position1);
					albumAdapter.notifyDataSetChanged();
					showDialogOne(this, getString(R.string.txt_tip), getString(R.string.del_successfully));
				}else{
					showDialogOne(this, getString(R.string.txt_tip), getString(R.string.del_failed));
				}
			}
		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}

	/**
	 * The delete request carries only the album id plus cid; tid is fixed to "0".
	 */
	private JsonRequest doDel(final int position) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "12");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", groupAlbums.get(position).getId());
		return req;
	}

	/**
	 * Does nothing when checkNetState() reports no network. Otherwise it empties both the list and
	 * the adapter before sending, so the grid stays empty if the request fails.
	 */
	private void fetchData() {
		if(checkNetState()) {
			showProgress(true);
			groupAlbums.clear();
			albumAdapter.clear();
			JSONObject request = doQuery().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://service.example/jsonclient",
					request, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							// The response is stored first and then parsed by showData, which
							// appends to the list emptied above.
							responseString = response.toString();
							showData();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showProgress(false);
							LogUtil.d(TAG, error);
						}
					});

			getApp().addToRequestQueue(req);
		}
	}

	private void getGroupData() {
		// Missing extras leave mGroupId and mGroupName null and isGroupMaster false.
		mGroupId = getIntent().getStringExtra("mGroupId");
		mGroupName = getIntent().getStringExtra("mGroupName");
		isGroupMaster = getIntent().getBooleanExtra("isGroupMaster", false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so neither reloads. A child returning
		// 2, like this screen's own back button does, or 1, causes a refetch.
		if(resultCode >= 1){
			fetchData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the creation screen with request code 1 and the current group id; its result feeds the
	 * same reload check in onActivityResult.
	 */
	private void setNewEvent() {
		TextView btn_new = (TextView) findViewById(R.id.album_new);
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupAlbumActivity.this,GroupAlbumNewActivity.class);
				intent.putExtra("mGroupId", mGroupId);
				startActivityForResult(intent, 1);

			}
		});

	}

	private void showData() {

		try {
			JSONObject jo = new JSONObject(responseString);
			// A response without "body", or with an empty array, adds nothing and leaves the grid
			// empty.
			if(jo.has("body"))
			{
				JSONArray ja = jo.getJSONArray("body");
				if(ja.length()>0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject json = ja.getJSONObject(i);
						// Entries without "id" are skipped. albumname, opertime, photonum and
						// albumdesc are read with getString, so a missing one throws and ends the
						// parse; photourl alone is optional.
						if (json != null && json.has("id")) {
							GroupAlbum gm = new GroupAlbum();
							gm.setId(json.getString("id"));
							gm.setGroupid(mGroupId);
							gm.setAlbumname(json.getString("albumname"));
							gm.setOpertime(json.getString("opertime"));
							gm.setPhotonum(json.getString("photonum"));
							gm.setAlbumdesc(json.getString("albumdesc"));
							if (json.has("photourl")) {
								gm.setPhotourl(json.getString("photourl"));
							}
							groupAlbums.add(gm);
						}
					}
					if(groupAlbums.size()>0) albumAdapter.notifyDataSetChanged();
				}
			}

		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}

	/**
	 * The query uses cmd 109 with action 11 and adds the group id, while tid is fixed to "0" as in
	 * doDel.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "11");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("groupid", mGroupId);
		return req;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking for the album screen and records a visit event each time the screen
		// resumes.
		MobclickAgent.onPageStart(UmengEventKey.group_album);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.group_album);
	}

	@Override
	protected void onPause() {
		super.onPause();   //umeng
		// Ends the page tracking that onResume started, keeping the start and end calls paired.
		MobclickAgent.onPageEnd(UmengEventKey.group_album);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Applies the same position-to-index shift as the long-press handler before opening the
		// manage screen.
		if(position>id) position--;
		goGroupAlbumManageActivity(position);
	}
}
