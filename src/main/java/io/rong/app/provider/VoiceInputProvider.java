/*
 * Runs one recording per press on the talk button, which the constructor attaches this listener
 * to. ACTION_DOWN starts a MediaRecorder writing to a new .amr file named by the current
 * milliseconds. ACTION_UP inside the button, or ACTION_CANCEL, stops it, and stopRecord chooses
 * completeRecord or cancelRecord from the elapsed whole seconds. The recorder field is the only
 * state carried between the two, and release leaves it null, so a stop without a running recording
 * does nothing.
 */
package io.rong.app.provider;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.autoupdate.FileManagerUtil;

import java.io.File;

/**
 * Hold-to-talk on the talk button: pressing records an AMR voice note into the voice record folder,
 * releasing finishes it and hands the file and its length in seconds to the callback. Sliding off the
 * button, or a note shorter than a second, cancels it.
 */
public class VoiceInputProvider implements View.OnTouchListener {
	private static final String TAG = VoiceInputProvider.class.getSimpleName();
	private Activity activity;
	private Button btnTalk;
	private MediaRecorder recorder;
	private String voicePath;
	private long startTime;
	private VoiceInputProviderCallback callback;

	public interface VoiceInputProviderCallback {
		void completeRecord(String voicePath, int voiceLength);

		void cancelRecord();

		void error(String error);
	}

	public VoiceInputProvider(Activity activity, Button btnTalk) {
		this.activity = activity;
		this.btnTalk = btnTalk;
		btnTalk.setOnTouchListener(this);
	}

	public void setVoiceInputProviderCallback(VoiceInputProviderCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				startRecord();
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// A release outside the button's bounds, e.g. x = -5 or y past the height, counts
				// as sliding off and discards the note.
				boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth()
						&& event.getY() >= 0 && event.getY() <= v.getHeight();
				stopRecord(inside);
				return true;
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				stopRecord(false);
				return true;
		}
		return false;
	}

	private void startRecord() {
		voicePath = FileManagerUtil.getVoiceRecordPath() + File.separator + System.currentTimeMillis() + ".amr";
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voicePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			// On a failed start the recorder is released at once, so the following ACTION_UP finds
			// none and sends no second callback.
			LogUtil.d(TAG, e);
			release();
			if (callback != null) callback.error(String.valueOf(e.getMessage()));
		}
	}

	private void stopRecord(boolean keep) {
		if (recorder == null) {
			return;
		}
		// Whole seconds, truncated: 1999 ms gives 1 and the note is kept, while 999 ms gives 0 and
		// it is cancelled.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (Exception e) {
			LogUtil.d(TAG, e);
			// A failed stop, e.g. on a press too short to hold any audio, turns the note into a
			// cancel.
			keep = false;
		}
		release();
		if (keep && seconds >= 1) {
			if (callback != null) callback.completeRecord(voicePath, seconds);
		} else {
			new File(voicePath).delete();
			if (callback != null) callback.cancelRecord();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
