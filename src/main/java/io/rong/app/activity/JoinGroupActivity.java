/*
 * Shows a group's details fetched from the server and lets the user join it. onCreate reads the
 * group id from the launching intent and calls fetchData; the Volley response is kept as text and
 * parsed by showData into the header, the member grid (showMember, initMember) and the album grid
 * (showAlbum, initAlbum). The join button sends a second request through joinGroup, and doResult
 * then stores the group locally, joins it in RongIMClient and, on success, returns the group id
 * and name to the caller with result 200. Both grids use MemberAdapter, whose mCircleMode picks
 * one of the two shared image option sets.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.RoomBean;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupActivity extends LemiActivity implements View.OnClickListener {

	private String TAG = JoinGroupActivity.class.getSimpleName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Circular display with a default photo; used for the header, the owner and member photos.
	 */
	private DisplayImageOptions options;
	/**
	 * Plain display with no displayer, used for album thumbnails when circle mode is off.
	 */
	private DisplayImageOptions options1;
	/**
	 * Set from the intent first, then replaced by the groupid the server returns in showData.
	 */
	private String mGroupId;
	/**
	 * Raw response text; showData parses it again into a JSONObject.
	 */
	private String mGroupInfo;
	private String mGroupName;
	private String mGroupDesc;
	private String groupPhotourl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joingroup);
		findViewById(R.id.join).setOnClickListener(this);
		// Must be read before fetchData, because doQuery sends it as the groupid field.
		mGroupId = getIntent().getStringExtra("groupid");
		setBackEvent();
		// Both option sets are built before fetchData, so any response that arrives later can
		// already display images.
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
		options1 = ImageUtil.initImageOptions(null, 0);
		fetchData();
	}

	/**
	 * Sends nothing and shows no message when checkNetState is false. On success the whole
	 * response goes through showData; on error only the progress indicator is cleared and the
	 * error logged.
	 */
	private void fetchData() {
		if (checkNetState()) {
			showProgress(true);
			final JSONObject request = doQuery().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://www.school-app.example/jsonclient", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							mGroupInfo = response.toString();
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

	/**
	 * Request body for fetchData; doAdd shares the same cmd, cid, tid and groupid fields but uses
	 * a different action.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("groupid", mGroupId);
		return req;
	}

	/**
	 * doAdd uses mGroupId, and doResult uses mGroupName and groupPhotourl, all filled by showData.
	 * If the button is pressed before the fetch response arrives, the request carries the intent's
	 * id and the stored name and photo are null.
	 */
	private void joinGroup() {
		if (checkNetState()) {
			showProgress(true);
			final JSONObject request = doAdd().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://www.school-app.example/jsonclient", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							// The request is passed on, but doResult decides only from the
							// response's code field.
							doResult(request, response);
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

	/**
	 * Only the first groupdetail entry is used. A missing groupid, groupname or introduction key
	 * throws from getString, which skips the rest of the header and also skips showMember and
	 * showAlbum, because they run inside the same try.
	 */
	private void showData() {
		try {
			JSONObject jo = new JSONObject(mGroupInfo);
			if (jo.has("groupdetail")) {
				JSONArray ja = jo.getJSONArray("groupdetail");
				if (ja.length() > 0) {
					JSONObject json = ja.getJSONObject(0);
					mGroupId = json.getString("groupid");
					mGroupName = json.getString("groupname");
					mGroupDesc = json.getString("introduction");
					setItemText(R.id.tv_groupid, getString(R.string.group_id_m) + mGroupId);
					setItemText(R.id.tv_groupname, mGroupName);
					String time = getJsonStr(json, "opertime", "");
					setItemText(R.id.tv_createtime, getString(R.string.create_time_m)
							+ (time.length() >= 10 ? time.substring(0, 10) : time));
					setItemText(R.id.tv_groupdesc, getJsonStr(json, "introduction", ""));
					// URLs of 10 or fewer characters are ignored, so the image view keeps its
					// layout default and groupPhotourl stays null.
					if (getJsonStr(json, "photourl", "").length() > 10) {
						ImageView myphoto = (ImageView) findViewById(R.id.iv_groupphoto);
						groupPhotourl = getJsonStr(json, "photourl", "");
						imageLoader.displayImage(getJsonStr(json, "photourl", ""), myphoto, options);
					}
				}
			}
			// 群成员
			showMember(jo);
			// 群相册
			showAlbum(jo);
		} catch (JSONException ex) {
			LogUtil.d(TAG, ex);
		}
	}

	/**
	 * Each friend is parsed in its own try, so an entry missing any required key is left out of
	 * both the grid and the count. For example, 5 entries with one lacking mobile give a count of
	 * 4.
	 */
	private void showMember(JSONObject jo) {
		try {
			if (jo.has("friends")) {
				JSONArray ja = jo.getJSONArray("friends");
				if (ja.length() > 0) {
					List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject json = ja.getJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("id", json.getString("id"));
							hash.put("name", json.getString("name"));
							hash.put("roles", json.getString("roles"));
							// The entry whose roles is "2" fills the owner name and photo. This
							// happens before the later keys are read, so the owner row can be set
							// even when that entry is then dropped.
							if (("2").equals(json.getString("roles"))) {
								setItemText(R.id.tv_groupowner, json.getString("name"));
								if (getJsonStr(json, "photourl", "").length() > 10) {
									ImageView myphoto = (ImageView) findViewById(R.id.iv_groupowner);
									imageLoader.displayImage(getJsonStr(json, "photourl", ""), myphoto, options);
								}
							}
							hash.put("type", json.getString("type"));
							hash.put("mobile", json.getString("mobile"));
							hash.put("groupid", json.getString("groupid"));
							hash.put("photourl", json.getString("photourl"));
							listvalue.add(hash);
						} catch (Exception ex) {
							LogUtil.d("lemi", "announce", ex);
						}
					}
					if (listvalue != null && !listvalue.isEmpty()) {
						initMember(listvalue);
						setItemText(R.id.tv_membercount, getString(R.string.number_of_people_m) + listvalue.size());
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}

	/**
	 * Album entries get the isAlbum marker, which makes MemberAdapter size their image for a
	 * square cell. They have no name key, so the label stays hidden.
	 */
	private void showAlbum(JSONObject jo) {
		try {
			if (jo.has("albumphotourl")) {
				JSONArray ja = jo.getJSONArray("albumphotourl");
				if (ja.length() > 0) {
					List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject json = ja.getJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("id", json.getString("id"));
							hash.put("photourl", json.getString("albumphotourl"));
							hash.put("isAlbum", "1");
							listvalue.add(hash);
						} catch (Exception ex) {
							LogUtil.d("lemi", "announce", ex);
						}
					}
					if (listvalue != null && !listvalue.isEmpty()) {
						initAlbum(listvalue);
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("groupid", mGroupId);
		req.put("mobile", getApp().getCid());
		req.put("name", getApp().getMy().getUserName());
		req.put("type", "2");
		return req;
	}

	/**
	 * Code "0" saves the group through GroupDao and then joins it in RongIMClient; the activity
	 * closes only if that join succeeds. Code "1028" and every other code only show a dialog. A
	 * missing code key lands in the catch and is only logged.
	 */
	private void doResult(final JSONObject request, JSONObject jo) {
		try {
			if ("0".equals(jo.getString("code"))) {
				showDialogOneWithClose(this, getString(R.string.txt_tip), getString(R.string.join_the_group_success));
				GroupInfos groupInfos = new GroupInfos(mGroupId, mGroupName, "1", groupPhotourl, LemiApp.getInstance()
						.getMyUserid());
				GroupDao dao = new GroupDao(this);
				dao.insertOrReplace(groupInfos);
				dao.close();

				RongIMClient.getInstance().joinGroup(mGroupId, mGroupName, new RongIMClient.OperationCallback() {

					@Override
					public void onSuccess() {
						RoomBean RoomBean = new RoomBean(mGroupId, mGroupName, groupPhotourl, mGroupDesc);
						getApp().getMc().addOrReplaceRoom(RoomBean);
						hideProgress();
						LogUtil.d("join group", "join group success,groupname=" + mGroupName);
						Intent i = new Intent();
						i.putExtra("groupid", mGroupId);
						i.putExtra("groupname", mGroupName);
						// The caller gets result code 200 with groupid and groupname extras.
						setResult(200, i);
						finish();
						overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						hideProgress();
						LogUtil.d("join group", "join group failed,groupname=" + mGroupName);
					}
				});

			} else if ("1028".equals(jo.getString("code"))) {
				showDialogOneWithClose(this, getString(R.string.txt_tip), getString(R.string.Has_joined_the_group));
			} else {
				showDialogOne(this, getString(R.string.txt_tip), getString(R.string.apply_failed));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry classcontact", ex);
		}
	}

	// 加载群相册
	private void initAlbum(final List<HashMap<String, String>> listvalue) {
		// Circle mode is turned off here, so thumbnails use options1 instead of the circular
		// options.
		final MemberAdapter adapterMember = new MemberAdapter(listvalue);
		adapterMember.setmCircleMode(false);
		GridView gridview = (GridView) findViewById(R.id.group);
		gridview.setAdapter(adapterMember);
		adapterMember.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > id) {
					position = position - 1;
				}

				// Every album entry gets photourl from getString, so this list has the same order
				// and indexes as the grid and position selects the tapped image.
				ArrayList<String> urls2 = new ArrayList<String>();
				for (HashMap<String, String> hashMap : listvalue) {
					if (hashMap.get("photourl") != null)
						urls2.add(hashMap.get("photourl"));
				}
				if (urls2.size() > 0) {
					Util.imageBrower(JoinGroupActivity.this, position, urls2);
				}
			}
		});
	}

	// 加载群成员表
	private void initMember(final List<HashMap<String, String>> listvalue) {
		final MemberAdapter adapterMember = new MemberAdapter(listvalue);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapterMember);
		adapterMember.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// getItemId returns the position, so the id argument always equals position.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Object object = adapterMember.getItem(position);
				if (object != null && object instanceof HashMap) {
					@SuppressWarnings("unchecked")
					final HashMap<String, String> dataHashMap = (HashMap<String, String>) object;
					// mobile is always present, because showMember drops any entry that lacks it.
					final String friendid = dataHashMap.get("mobile").toString();
					final String friendname = dataHashMap.get("name").toString();
					String mycid = getApp().getCid();
					// Uses a substring match against the user's cid, which blocks chatting with
					// oneself. Any other member opens ChatActivity with the mobile as targetId,
					// and this screen closes.
					if (!friendid.contains(mycid)) {
						Intent intent = new Intent(JoinGroupActivity.this, ChatActivity.class);
						intent.putExtra("targetId", friendid);
						intent.putExtra("title", friendname);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					} else {
						Toast.makeText(JoinGroupActivity.this, getString(R.string.unable_chat_with_myself),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.join:
			joinGroup();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the member grid and the album grid. It reads the name, photourl and isAlbum keys
	 * of each map, and views are recycled through ViewHolder tags.
	 */
	class MemberAdapter extends BaseAdapter {
		private List<HashMap<String, String>> listvalue;
		private LayoutInflater inflater;
		/**
		 * When true, images use the circular options; initAlbum sets it to false.
		 */
		private boolean mCircleMode = true;

		public MemberAdapter(List<HashMap<String, String>> listvalue) {
			this.listvalue = listvalue;
		}

		public boolean ismCircleMode() {
			return mCircleMode;
		}

		public void setmCircleMode(boolean mCircleMode) {
			this.mCircleMode = mCircleMode;
		}

		@Override
		public int getCount() {
			return listvalue.size();
		}

		@Override
		public Object getItem(int position) {
			return listvalue.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.group_member_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_memberphoto);
				holder.name = (TextView) convertView.findViewById(R.id.iv_membername);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				imageLoader.clearMemoryCache();
			}

			String nameString = listvalue.get(position).get("name");
			// Album maps have no name, so their label is hidden.
			if (nameString != null) {
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(nameString);
			} else {
				holder.name.setVisibility(View.GONE);
			}

			String url = listvalue.get(position).get("photourl");

			if (listvalue.get(position).get("isAlbum") != null) {
				// Integer arithmetic, for example with screenWidth 1080 and screenDip 480: 1080/4
				// = 270 and 480/160*2*5 = 30, so the height is 240. Values of screenDip below 160
				// make the subtraction 0.
				int width = Util.screenWidth / 4 - Util.screenDip / 160 * 2 * 5;
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
			}
			// Short or missing URLs load nothing. A recycled view then keeps the previous row's
			// image.
			if (url != null && url.length() > 10) {
				if (mCircleMode)
					imageLoader.displayImage(url, holder.image, options);
				else
					imageLoader.displayImage(url, holder.image, options1);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView name;
			public ImageView image;
		}
	}
}
