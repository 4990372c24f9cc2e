/*
 * Owns one TCP connection and a background receive thread, and leaves frame parsing to subclasses.
 * createTCPConnect closes any old connection and runs ConnectRunnable on a helper thread, blocking
 * until it ends. On success that runnable opens the streams and starts ReceiveRunnable. The
 * receive loop appends reads after the leftover bytes that handleRecvData returned. It reports
 * onDisconnected when the peer closes, or after 20 s of read failures unless paused. closeConnect
 * closes the socket to unblock the read and joins the receive thread.
 */
package com.belsalin.netsdk;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class BaseNetControl {
    /**
     * Written by the connect thread and read by the caller and the receive thread.
     */
    private volatile Socket mSocket;
    private DataOutputStream mStreamWrite;
    private DataInputStream mStreamRead;
    private Thread mRecvThread;
    protected NetDataCallback mCallback;
    protected int mnLocalPort;
    protected int mnReadBufferLength = 8192;
    /**
     * Updated after each successful read, and measured against mnNoDataThreshold (20 s in
     * nanoseconds) when a read fails.
     */
    private long mnLastDataTime = System.nanoTime();
    protected long mnNoDataThreshold = 1000000000L * 20;
    /**
     * While true, failed reads never count as going offline.
     */
    protected boolean mbPause = false;
    private static final int READ_WAIT_TIME = 10000;
    private static final int CONNCET_WAIT_TIME = 6000;
    private static final String TAG = "BaseNetControl";

    /**
     * On failure it closes and nulls mSocket, which createTCPConnect reads as a failed connection.
     */
    private class ConnectRunnable implements Runnable {

        ConnectRunnable(String ip, int port) {
            mAddress = ip;
            mnPort = port;
        }

        @Override
        public void run() {
            mSocket = new Socket();
            InetSocketAddress sa = new InetSocketAddress(mAddress, mnPort);
            Log.i(TAG, "port is " + mnPort);
            try {
                mSocket.connect(sa, CONNCET_WAIT_TIME);
                mnLocalPort = mSocket.getLocalPort();
                // The 10 s read timeout makes a blocked read throw, so the receive loop can check
                // idle time and the closed flag.
                mSocket.setSoTimeout(READ_WAIT_TIME);
                mStreamWrite = new DataOutputStream(mSocket.getOutputStream());
                mStreamRead = new DataInputStream(mSocket.getInputStream());
                mRecvThread = new Thread(new ReceiveRunnable());
                mRecvThread.start();
            } catch (IOException e) {
                Log.w(TAG, BaseNetControl.this
                        + " createTCPConnect error close()");
                try {
                    if (mSocket != null) {
                        if (null != mStreamRead) {
                            mStreamRead.close();
                            mStreamRead = null;
                        }
                        if (null != mStreamWrite) {
                            mStreamWrite.close();
                            mStreamWrite = null;
                        }
                        mSocket.close();
                        mSocket = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        String mAddress;
        int mnPort;
    }

    private class ReceiveRunnable implements Runnable {
        @Override
        public void run() {

            // The array is sized when the thread starts, so a subclass must set mnReadBufferLength
            // in its constructor before connecting.
            byte[] byteBuffer = new byte[mnReadBufferLength];
            int nLength;
            // Holds the count of unparsed bytes that handleRecvData left at the buffer's front;
            // each new read lands after them.
            int index = 0;

            while ((null != mStreamRead) && !mSocket.isClosed()) {
                if (index < 0) {
                    index = 0;
                }
                try {
                    nLength = mStreamRead.read(byteBuffer, index,
                            (mnReadBufferLength - index));
                    Log.d(TAG, BaseNetControl.this + "接收数据长度：" + nLength);
                } catch (IOException e) { // 读取数据时发生错误
                    Log.w(TAG, BaseNetControl.this
                            + "recv IOException" + e.getClass().toString());
                    // Timeouts are retried until no data has arrived for the threshold time.
                    if (!mbPause
                            && (System.nanoTime() - mnLastDataTime >= mnNoDataThreshold)) {
                        NetDataCallback av = mCallback;
                        if (av != null) {
                            av.onDisconnected();
                        }
                        Log.i(TAG, BaseNetControl.this + "接收数据超时，设备离线");
                        return;
                    }
                    continue;
                }

                if (-1 == nLength) {
                    Log.i(TAG, BaseNetControl.this + "对端关闭socket");

                    NetDataCallback av = mCallback;
                    if (av != null) {
                        av.onDisconnected();
                    }
                    return;
                }
                mnLastDataTime = System.nanoTime();

                // E.g. 10 leftover bytes plus a 100-byte read gives handleRecvData 110 bytes.
                index = handleRecvData(byteBuffer, (index + nLength));
            }
        }
    }

    protected synchronized boolean createTCPConnect(final String ip, int port) {

        closeConnect();

        Thread thread = new Thread(new ConnectRunnable(ip, port));
        thread.start();

        // Blocks the caller until the connect attempt finishes, which takes at most the 6 s
        // connect timeout plus setup.
        if (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mSocket != null) {
            return true;
        }

        return false;
    }

    protected boolean isConnected() {
        if (mSocket != null && !mSocket.isClosed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Quietly does nothing when there is no connection, and only logs write failures, so callers
     * get no error signal.
     */
    protected void sendData(byte[] sendCMD) {
        if (sendCMD == null || mStreamWrite == null) {
            return;
        }
        try {
            mStreamWrite.write(sendCMD);
            mStreamWrite.flush();
            Log.d(TAG, this + "发送数据： " + sendCMD.length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the socket makes the pending read fail and the loop condition end. The join waits
     * for the receive thread before the fields are cleared.
     */
    protected synchronized void closeConnect() {
        if (mSocket != null) {

            try {
                mSocket.close();
                if (mStreamWrite != null) {
                    mStreamWrite.close();
                }
                if (mStreamRead != null) {
                    mStreamRead.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mRecvThread != null && mRecvThread.isAlive()) {
                try {
                    mRecvThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mSocket = null;
            mStreamWrite = null;
            mStreamRead = null;
            mRecvThread = null;
        }
    }

    /**
     * Must return how many unparsed bytes it left at the start of dataBuffer, from 0 up to the
     * buffer length.
     */
    protected abstract int handleRecvData(byte[] dataBuffer, int nLength);

    public interface NetDataCallback {
        public enum DataType {
            DATA_TYPE_UNKNOWN, DATA_TYPE_FILEHEAD, DATA_TYPE_AVDATA, DATA_TYPE_IFRAME, DATA_TYPE_PFRAME, DATA_TYPE_AUDIO
        };

        void onNetData(DataType eType, byte[] data, int nOffset,
                int nValidLength, long nTimestamp);

        void onDisconnected();
    }
}
