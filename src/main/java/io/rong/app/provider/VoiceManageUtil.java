/*
 * Plays a voice message through one MediaPlayer held in a field, using a cached copy in a per-user
 * voice cache directory when one exists and otherwise streaming the URL. It can also hand the URL
 * to another app through an ACTION_VIEW intent. The URL must be set, through the two-argument
 * constructor or setAmrUrl, before start() will do anything. Each start() releases the previous
 * player before building a new one, and the pause, play and query methods do nothing while no
 * player exists. The end of playback and any failure are reported through VoiceManageCallback.
 */
package io.rong.app.provider;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.mt.client.LemiApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoiceManageUtil {
    private static String TAG = VoiceManageUtil.class.getSimpleName();
    private String amrUrl;
    private VoiceManageCallback callback;
    /**
     * The current player, or null when there is none; start() replaces it, and
     * releaseMediaPlayer() and the error listener clear it.
     */
    private MediaPlayer mMediaPlayer;
    private String savePath;
    private String amrFileName;
    private String amrFilePath;
    private Context context;

    public VoiceManageUtil(Context context) {
        this.context = context;
        setSavePath();
    }
    public VoiceManageUtil(Context context,String amr_url) {
        this.context = context;
        setSavePath();
        setAmrUrl(amr_url);

    }

    public void setVoiceManageCallback(VoiceManageCallback voiceManageCallback) {
        this.callback = voiceManageCallback;
    }
    /**
     * The cache directory is computed once, in the constructor, from the app instance's current
     * cid, so a later change of cid does not move it.
     */
    private void setSavePath() {
        String cid = LemiApp.getInstance().getCid()  ;
        savePath = FileManagerUtil.getVoiceCachePath(cid);
    }

    private String getFileName(String amrUrl) {
        String name = "";
        if (!TextUtils.isEmpty(amrUrl) && amrUrl.contains("/")) {
            int index = amrUrl.lastIndexOf("/");
            name = amrUrl.substring(index + 1, amrUrl.length());
        }
        return name;
    }

    public void setAmrUrl(String url) {
        if (url.contains("\\")) {
            url = url.replace("\\","");
        }
        this.amrUrl = url;
        amrFileName = getFileName(url);
        LogUtil.d(TAG,"amrFileName=" + amrFileName +",amrUrl=" + url);
    }

    public void start() {
        if (context == null || TextUtils.isEmpty(amrUrl)) {
            LogUtil.d(TAG,"context is null or amrUrl=" + amrUrl);
            return;
        }
        // The suffix check is case-sensitive and exact, so "v.AMR" is rejected; like the check
        // above, it returns without calling the callback.
        if (!amrUrl.endsWith(".amr")){
            LogUtil.d(TAG,"Url is not a amr file url. ---- amrUrl=" + amrUrl);
            return;
        }
        // Releasing first keeps at most one player alive, so a second start() restarts from the
        // beginning instead of playing two clips at once.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        String fileName = getFileName(amrUrl);
        // The cached copy is looked up under savePath by the URL's last path segment, the same
        // name getFileName gives for setAmrUrl.
        File file = new File(savePath,fileName);
        try {
        // prefer the cached local file, otherwise stream from the url
        if(file.exists()) {
            LogUtil.d(TAG,"播放本地录音，path=" + file.getPath());
            mMediaPlayer.setDataSource(file.getAbsolutePath());
        } else {
            LogUtil.d(TAG,"播放网络录音，url=" + amrUrl);
            mMediaPlayer.setDataSource(amrUrl);
        }
        // prepareAsync() returns at once, and playback starts from the prepared listener once the
        // source is ready.
        mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                // The failing player is released here, but the field is cleared only if it still
                // points at that player, so a newer player made by a later start() is kept.
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                    if (mp == mMediaPlayer) {
                        mMediaPlayer = null;
                    }
                }
                    if (callback != null) {
                        callback.onError();
                    }
                    LogUtil.d(TAG,"what="+ what + ",extra=" + extra);
                    return false;
                }
            });
            // The player is not released on completion; it stays in the field until the next
            // start() or stop().
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.complete();
                    }

                }
            });
        } catch (IOException e) {
            // Here the failure came from setDataSource, and no listeners were attached.
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public void stop() {
        releaseMediaPlayer();
    }

    /**
     * Toggles between pause and start on the current player; once stop() or an error has cleared
     * the field, nothing happens until start() builds a new player.
     */
    public void playOrPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
        }
    }

    public void play() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }
    }
    public void pause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }
    public boolean isPlaying() {
        boolean isPlay;
        if (mMediaPlayer != null) {
            isPlay = mMediaPlayer.isPlaying();
        } else {
            isPlay = false;
        }
        return isPlay;
    }

    /**
     * Copies the stream into a temp file in 128-byte reads until read() returns 0 or less, then
     * prepares a player on that file synchronously. An exception leaves null if it happens before
     * the player is built, or an unprepared player if it happens after.
     */
    private MediaPlayer create(Context context,InputStream inputStream){
        MediaPlayer mediaPlayer = null;
        try {
            File file = File.createTempFile("mediaplayertmp","temp");
            String tempfile = file.getAbsolutePath();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            byte[] buf = new byte[128];
            do {
                int numread = inputStream.read(buf);

                if(numread <= 0) {
                    break;
                }
                bos.write(buf,0,numread);
            } while (true);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(tempfile);
            mediaPlayer.prepare();
        } catch (Exception e){
            e.printStackTrace();
        }
        return mediaPlayer;
    }
    /**
     * Blocking variant for a URL; prepare() waits until the source is ready, and on an exception
     * the unprepared player is still returned.
     */
    private MediaPlayer create(Context context,String url){
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
        } catch (Exception e){
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    /**
     * Stops only while playing, then releases and nulls the field, so the control methods above
     * become no-ops.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Unlike start(), no ".amr" check is made here; the MIME type comes from getType, and
     * FLAG_ACTIVITY_CLEAR_TOP is set on the view intent.
     */
    public void startForIntent() {
        if (context == null || TextUtils.isEmpty(amrUrl)) {
            LogUtil.d(TAG, "context is null or amrUrl=" + amrUrl);
            return;
        }
        Intent it=new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri uri = Uri.parse(amrUrl);
        it.setDataAndType(uri,getType(amrUrl));
        context.startActivity(it);

    }

    private String getType(String file_url) {
        String type = "";
        if (TextUtils.isEmpty(file_url)) {
            type = "";
        } else {
            if (file_url.endsWith("avi") || file_url.endsWith("mp4")
                    || file_url.endsWith("mov") || file_url.endsWith("flv")
                    || file_url.endsWith("3gp") || file_url.endsWith("m4v")
                    || file_url.endsWith("wmv") || file_url.endsWith("rm")
                    || file_url.endsWith("rmvb") || file_url.endsWith("mkv")
                    || file_url.endsWith("ts") || file_url.endsWith("webm")) {
                type = "video/*";
            } else if (file_url.endsWith("mid") || file_url.endsWith("midi")
                    || file_url.endsWith("mp3") || file_url.endsWith("wav")
                    || file_url.endsWith("wma") || file_url.endsWith("amr")
                    || file_url.endsWith("ogg") || file_url.endsWith("m4a")) {
                type = "audio/*";
            }
        }
        return type;
    }
    public String getAmrUrl() {
        return amrUrl;
    }

    /**
     * A null uri gives null. A file URI gives its path only if the file exists, and "" otherwise.
     * An http URI gives the whole string, and any other scheme, https included, gives "".
     */
    public static String getPath(Uri uri) {
        String path = null;
        if (uri == null) {
            return path;
        }
        path = "";
        if ("file".equals(uri.getScheme())) {
            LogUtil.i(TAG, "file:" + uri.toString());
            File file = new File(uri.getPath());
            if(file.exists()){
                path = uri.getPath();
            }
        } else if ("http".equals(uri.getScheme())) {
            path = uri.toString();

        } else {
            LogUtil.i(TAG, "else:" + uri.toString());

        }
        return path;
    }
    /**
     * Both methods are invoked from the MediaPlayer listeners set up in start(); onError is also
     * called when setDataSource throws.
     */
    public interface VoiceManageCallback{
        public void complete();
        public void onError();
    }
}
