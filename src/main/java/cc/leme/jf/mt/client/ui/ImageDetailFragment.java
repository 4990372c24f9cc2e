/*
 * Shows one image from a URL with pinch-zoom, closes the host activity on a tap, and offers to
 * save the image on a long press. The URL comes from setImageUrl before the fragment is created,
 * or from saved state after it is recreated. onCreateView builds a one-element download list whose
 * file name combines the app's cid with the current time, so the name is fixed for the life of
 * that view. showDialog checks for that file and otherwise starts a DownloadService; its callbacks
 * post messages to the handler, which shows the result as a toast. photoUrlList and
 * photoPathString exist only after onCreateView has run, so the long-press path depends on it.
 */
package cc.leme.jf.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cc.leme.jf.client.model.FileInfo;
import cc.leme.jf.photo.zoom.PhotoViewAttacher;

import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.mt.client.LemiApp;
import com.norneren.net.downloader.DownloadService;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher mAttacher;
	private DisplayImageOptions imageOptions;
	private String TAG = ImageDetailFragment.class.getSimpleName();

	private final int WHAT_DOWNLOAD_SUCCESS = 0;
	private final int WHAT_DOWNLOAD_FAILED = 1;

	List<FileInfo> photoUrlList;
	String photoPathString;

	public ImageDetailFragment() {

	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A URL passed through the setter wins; the saved value is used only when the setter was
		// not called, as happens when the system re-creates the fragment.
		if (savedInstanceState != null && mImageUrl == null) {
			mImageUrl = savedInstanceState.getString("imageUrl");
		}
		imageOptions = ImageUtil.initImageOptions(null, R.drawable.img_loading_bg);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageUrl", mImageUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		// The attacher wraps the ImageView, and the tap and long-press listeners below are
		// registered on it rather than on the view.
		mAttacher = new PhotoViewAttacher(mImageView);
		photoPathString = FileManagerUtil.getSaveImagePath();
		photoUrlList = new ArrayList<FileInfo>();
		// Example: cid 7 at time 1000 gives the name "7_1000.jpg". A later view gets a new time,
		// so a file saved from an earlier view is not found by showDialog.
		String name = LemiApp.getInstance().getCid()+"_" +System.currentTimeMillis()+".jpg";
		photoUrlList.add(new FileInfo(name, mImageUrl, photoPathString));
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// getActivity() is not null-checked, so a tap must arrive while the fragment is
				// attached.
				getActivity().finish();
			}
		});
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				LogUtil.d(TAG, "mImageView setOnLongClickListener()");
				showDialog();
				return false;
			}
		});
		return v;
	}

	private void showDialog() {
		// Checks the same directory and name that the download writes to and that the handler
		// later reports.
		File file = new File(photoPathString, photoUrlList.get(0).name);
		if (file.exists()) {
			LogUtil.d(TAG, "file exists!");
			// When the file already exists, no dialog is shown; the success toast with the saved
			// path is shown again.
			handler.sendEmptyMessage(WHAT_DOWNLOAD_SUCCESS);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The list has one item, so index 0 is its only choice and starts the download.
			builder.setItems(new String[]{"保存到手机"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							DownloadService downloadService;
							LogUtil.d(getClass().getSimpleName(), "DownloadService photoUrlList:" + photoUrlList);

							downloadService = new DownloadService(photoPathString,

									photoUrlList, new DownloadService.DownloadStateListener() {
								@Override
								public void onFinish() {
									LogUtil.d(TAG, "DownloadService onFinish()");
									handler.sendEmptyMessage(WHAT_DOWNLOAD_SUCCESS);

								}

								@Override
								public void onFailed() {
									LogUtil.d(TAG, "DownloadService onFailed()");
									handler.sendEmptyMessage(WHAT_DOWNLOAD_FAILED);
								}

								@Override
								public void onDownloadSize(int size, int maxSize) {

								}
							});
							downloadService.setContext(getActivity());
							// The ".jpg" suffix matches the extension already set in the FileInfo
							// name.
							downloadService.startDownload(".jpg");
							break;
						default:
							break;
					}
				}
			});
			builder.create().show();
		}

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView so that mImageView and mAttacher already exist
		// when the loader starts.
		ImageLoader.getInstance()
				.displayImage(mImageUrl, mImageView,imageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
					                            FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
							case IO_ERROR:
								message = LemiApp.getInstance().getString(R.string.download_error);
								break;
							case DECODING_ERROR:
								message = LemiApp.getInstance().getString(R.string.can_not_view_picture);
								break;
							case NETWORK_DENIED:
								message = LemiApp.getInstance().getString(R.string.no_connection);
								break;
							case OUT_OF_MEMORY:
								message = LemiApp.getInstance().getString(R.string.picture_so_big);
								// After an out-of-memory failure, the loader's in-memory bitmap
								// cache is emptied to free space.
								ImageLoader.getInstance().clearMemoryCache();
								break;
							case UNKNOWN:
								message = LemiApp.getInstance().getString(R.string.unknown_error);
								break;
						}
						Util.toast(message);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
					                              Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						// The attacher is told the drawable has changed so that it recomputes its
						// zoom bounds for the new image size.
						mAttacher.update();
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment has left its activity; getActivity() then
			// returns null and the message is ignored.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case WHAT_DOWNLOAD_SUCCESS:
					// Rebuilds the same path that showDialog checked, from the single FileInfo's
					// directory and name.
					String path = photoUrlList.get(0).path + File.separator + photoUrlList.get(0).name;


					LogUtil.d(TAG, "save path=" + path);
					Util.showToast(getActivity(), getActivity().getString(R.string.download_success_and_save_path) + path);
					break;
				case WHAT_DOWNLOAD_FAILED:
					Util.showToast(getActivity(), getActivity().getString(R.string.download_failed));
					break;
				default:
					break;

			}
		}
	};
}
