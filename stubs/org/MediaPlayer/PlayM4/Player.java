// Stand-in for the Hikvision PlayM4 stream player: lets the code run; it decodes and shows nothing.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

/** The stream player. Ports are handed out and freed; no stream is ever decoded, so pictures fail. */
public class Player {

    /** An int the player writes back. */
    public static class MPInteger {
        public int value;
    }

    /** The error code left by a call that has no decoded stream to work on. */
    public static final int PLAYM4_NOT_DECODED = 2;

    private static final Player INSTANCE = new Player();
    private int nextPort = 0;

    public static Player getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        return nextPort++;
    }

    public boolean freePort(int port) {
        return true;
    }

    public int getLastError(int port) {
        // Every port gets this same code, even after calls that returned true, whereas the real
        // PlayM4 player reports the last error of the port asked.
        return PLAYM4_NOT_DECODED;
    }

    public boolean setStreamOpenMode(int port, int mode) {
        return true;
    }

    public boolean setSecretKey(int port, int keyType, byte[] key, int keyLength) {
        return true;
    }

    public boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        return true;
    }

    public boolean inputData(int port, byte[] data, int size) {
        return true;
    }

    public boolean closeStream(int port) {
        return true;
    }

    public boolean play(int port, SurfaceHolder holder) {
        return true;
    }

    public boolean stop(int port) {
        return true;
    }

    public boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
        return true;
    }

    public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        return false;
    }

    public boolean getBMP(int port, byte[] buffer, int bufferSize, MPInteger pictureSize) {
        return false;
    }

    public boolean playSound(int port) {
        return true;
    }

    public boolean stopSound() {
        return true;
    }
}
