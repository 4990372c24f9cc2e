/*
 * The sending thread builds a command with createSendData, sends getCommandBuffer and blocks in
 * waitCmd. A receiving thread hands the reply to setRecvData, which wakes the waiter through
 * mLock. After waitCmd returns true, getResult and getErrorCode read the reply's payload. Each
 * createSendData clears the previous reply, so one instance handles one exchange at a time.
 */
package com.belsalin.netsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One request/response exchange with a device. A command is a 16-byte little-endian header (magic
 * 1381385299 at 0, login id at 4, command at 8, payload length at 10, reserved at 12) followed by the
 * payload. The response to it has the same header; its payload begins with the result (int) and the
 * error code (short). waitCmd blocks until setRecvData delivers the response or the time runs out.
 */
public class NetCommand {
    private static final int MAGIC = 1381385299;
    private static final int HEAD_LENGTH = 16;
    private byte[] mCommandBuffer;
    private byte[] mResponse;
    private boolean mbWaitForResponse;
    private final Object mLock = new Object();

    public void createSendData(byte[] loginId, short nCmd, byte[] param) {
        int nParamLen = param == null ? 0 : param.length;
        ByteBuffer buffer = ByteBuffer.allocate(HEAD_LENGTH + nParamLen).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(MAGIC);
        byte[] id = new byte[4];
        if (loginId != null) {
            // At most 4 bytes of the login id are copied, and a shorter or null id is padded with
            // zeros.
            System.arraycopy(loginId, 0, id, 0, Math.min(4, loginId.length));
        }
        buffer.put(id);
        buffer.putShort(nCmd);
        buffer.putShort((short) nParamLen);
        buffer.putInt(0);
        if (param != null) {
            buffer.put(param);
        }
        mCommandBuffer = buffer.array();
        // Clearing the old reply under the lock before sending keeps waitCmd from taking an
        // earlier reply as this one.
        synchronized (mLock) {
            mResponse = null;
            mbWaitForResponse = true;
        }
    }

    public byte[] getCommandBuffer() {
        return mCommandBuffer;
    }

    public boolean isWaitForResponse() {
        synchronized (mLock) {
            return mbWaitForResponse;
        }
    }

    /** Takes the response whose header starts at nOffset and whose payload is nLen bytes. */
    public void setRecvData(byte[] data, int nOffset, int nLen) {
        byte[] response = new byte[HEAD_LENGTH + nLen];
        // Copies the header plus nLen payload bytes; if data ends sooner, the rest stays zero.
        System.arraycopy(data, nOffset, response, 0, Math.min(response.length, data.length - nOffset));
        synchronized (mLock) {
            mResponse = response;
            mbWaitForResponse = false;
            mLock.notifyAll();
        }
    }

    /** Waits up to nWaitMs ms for the response; true if it came. */
    public boolean waitCmd(int nWaitMs) {
        // The wait is deadline-based, so an early wake recomputes the remaining time instead of
        // restarting the full wait. Example: with nWaitMs 3000, a wake after 1000 ms with no reply
        // waits about 2000 ms more.
        long end = System.currentTimeMillis() + nWaitMs;
        synchronized (mLock) {
            while (mResponse == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    // On timeout, isWaitForResponse also turns false.
                    mbWaitForResponse = false;
                    return false;
                }
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return true;
        }
    }

    public int getResult() {
        byte[] response = mResponse;
        // The result is the first int of the payload, at byte 16. A missing or too-short reply
        // reads as 0, and the error code below behaves the same way.
        if (response == null || response.length < HEAD_LENGTH + 4) {
            return 0;
        }
        return ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).getInt(HEAD_LENGTH);
    }

    public short getErrorCode() {
        byte[] response = mResponse;
        if (response == null || response.length < HEAD_LENGTH + 6) {
            return 0;
        }
        return ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).getShort(HEAD_LENGTH + 4);
    }
}
