/*
 * Scans camera preview frames for a QR code or one of three linear barcodes. A frame goes to a
 * worker thread only while no other decode runs. The worker tries the frame as it is and then
 * rotated, and posts the text to the main thread, where handleResult returns it once and closes
 * the screen. The camera opens once the preview surface exists while the screen is resumed, and it
 * is released on pause or when the surface goes.
 */
package com.jf.Zxing.bc;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：摄像头预览，识别二维码/条码，识别到后以结果码 111 返回，内容在 "content"
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	/** 扫描结果的结果码 */
	public static final int RESULT_SCAN = 111;

	private Camera camera;
	private SurfaceView preview_view;
	private MultiFormatReader reader;
	/**
	 * Keeps one decode at a time, so the shared reader is never used by two threads; frames
	 * arriving meanwhile are dropped.
	 */
	private boolean decoding = false;
	/**
	 * Set on the first result, so neither later frames nor a late worker can deliver a second one.
	 */
	private boolean finished = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scan);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
				BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.CODE_39));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		preview_view.getHolder().addCallback(this);
		// After a pause the surface may still exist, and then surfaceCreated will not fire again,
		// so the camera opens here; openCamera ignores the second call if both paths run.
		if (preview_view.getHolder().getSurface() != null && preview_view.getHolder().getSurface().isValid()) {
			openCamera(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		preview_view.getHolder().removeCallback(this);
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				Util.toast(getString(R.string.error_scan_fail));
				return;
			}
			// Only the on-screen preview turns; frames still arrive in sensor orientation, which
			// is why decode also tries a rotated copy.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			try {
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				LogUtil.d(TAG, "autoFocus not supported");
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "open camera failed", e);
			Util.toast(getString(R.string.error_scan_fail));
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback first keeps frames from arriving for a camera that is being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || finished || camera == null) {
			return;
		}
		final Camera.Size size = cam.getParameters().getPreviewSize();
		// Preview callbacks arrive on the main thread that opened the camera, and the worker
		// clears the flag through the main handler, so the flag is only touched on that thread.
		decoding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (text != null) {
							handleResult(text);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 识别一帧预览（YUV），先按原方向，再按旋转90度（竖屏预览）
	 */
	private String decode(byte[] data, int width, int height) {
		String text = decodeLuminance(data, width, height);
		if (text == null) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Rotates the luminance plane 90 degrees clockwise into an image height wide:
					// pixel (x, y) goes to row x, column height-1-y. With width 4 and height 2,
					// (0,0) lands at index 1 and (3,1) at index 6. Only the first width*height
					// bytes, the Y plane, are read.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			text = decodeLuminance(rotated, height, width);
		}
		return text;
	}

	private String decodeLuminance(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void handleResult(String text) {
		if (finished) {
			return;
		}
		finished = true;
		LogUtil.d(TAG, "scan result=" + text);
		Intent intent = new Intent();
		intent.putExtra("content", text);
		setResult(RESULT_SCAN, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}
}
