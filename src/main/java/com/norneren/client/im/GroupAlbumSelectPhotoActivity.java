/*
 * onCreate launches the album picker, onActivityResult collects the chosen paths from the shared
 * Bimp list, UploadTask uploads them one by one off the main thread, and savePhotos posts the
 * joined addresses to the server. A progress dialog stays up from the first upload until the
 * server answers. Every path ends with finish, and RESULT_OK is returned only when the server code
 * is "0".
 */
package com.norneren.client.im;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群相册上传照片：从手机相册选图，逐张上传后把照片地址加入相册（cmd 109 action 9），
 * 完成后返回相册页
 */
public class GroupAlbumSelectPhotoActivity extends LemiActivity {

	private static final String TAG = GroupAlbumSelectPhotoActivity.class.getSimpleName();
	private static final int SELECT_PHOTO = 1;

	/**
	 * The album to add photos to, taken from the launching Intent and sent unchanged with the save
	 * request.
	 */
	private String albumid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumid = getIntent().getStringExtra("albumid");
		// The selection list is static and shared with the picker, so stale entries are cleared
		// before it opens.
		Bimp.tempSelectBitmapList.clear();
		startActivityForResult(new Intent(this, AlbumActivity.class), SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker, or returning with nothing selected, just closes this screen.
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && Bimp.tempSelectBitmapList.size() > 0) {
			List<String> paths = new ArrayList<String>();
			for (ImageItem item : Bimp.tempSelectBitmapList) {
				paths.add(item.getImagePath());
			}
			// The paths are copied first so the shared list can be cleared at once.
			Bimp.tempSelectBitmapList.clear();
			new UploadTask(paths).execute();
		} else {
			finish();
		}
	}

	/**
	 * 逐张上传选中的照片
	 */
	private class UploadTask extends AsyncTask<Void, Void, String> {
		private List<String> paths;

		UploadTask(List<String> paths) {
			this.paths = paths;
		}

		@Override
		protected void onPreExecute() {
			Util.showProgress(GroupAlbumSelectPhotoActivity.this, getString(R.string.uploading_picture));
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder urls = new StringBuilder();
			for (String path : paths) {
				// Runs on the background thread; a photo whose upload returns an empty address is
				// skipped rather than failing the whole batch.
				String url = Util.uploadFile(path, "m", getApp().getCid(), "0");
				if (!TextUtils.isEmpty(url)) {
					// Each address ends with a semicolon, so two uploads give "a;b;".
					urls.append(url).append(";");
				}
			}
			return urls.toString();
		}

		@Override
		protected void onPostExecute(String urls) {
			// Empty only when every upload failed; in that case nothing is saved.
			if (TextUtils.isEmpty(urls)) {
				Util.hideProgress();
				Util.toast(getString(R.string.upload_picture_failed));
				finish();
				return;
			}
			savePhotos(urls);
		}
	}

	private void savePhotos(String photourls) {
		JSONObject request = doSave(photourls).getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("https://www.server.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						Util.hideProgress();
						// code arrives as a string; any value other than "0", or a missing key,
						// counts as failure.
						if ("0".equals(response.optString("code"))) {
							Util.toast(getString(R.string.upload_picture_successfully));
							setResult(RESULT_OK);
						} else {
							Util.toast(getString(R.string.upload_picture_failed));
						}
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						Util.hideProgress();
						Util.toast(getString(R.string.upload_picture_failed));
						finish();
					}
				});
		getApp().addToRequestQueue(req);
	}

	/** 照片加入相册 */
	private JsonRequest doSave(String photourls) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "9");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("albumid", albumid);
		req.put("photourl", photourls);
		return req;
	}
}
