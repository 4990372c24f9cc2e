/*
 * Downloads a recorded backup stream over TCP and passes the raw file bytes to a caller-supplied
 * callback. downloadFile connects through the base class, sends request 81 and blocks until the
 * receive thread delivers the matching reply into the shared NetCommand. The receive thread runs
 * handleRecvData on each read; it finds 16-byte command headers, hands replies to NetCommand and
 * forwards file data to BackupCallback. Command 90 starts a file segment whose bytes follow the
 * header, and command 92 reports completion with a percentage. The counters are shared between the
 * caller thread and the receive thread.
 */
package com.belsalin.netsdk;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BackupNetCtrl extends BaseNetControl {
    /**
     * Shared across threads: downloadFile builds the request through it and waits in waitCmd,
     * while handleRecvData on the receive thread hands it replies for commands 81, 83 and 85 via
     * setRecvData.
     */
    private NetCommand mCommand;
    private static final int RESPONSE_WAIT_TIME = 10000;
    /**
     * Taken only from the first type-90 header of a download; percentages divide mDownloadByte by
     * this times 1024, e.g. 500 with 256000 bytes downloaded gives 0.5.
     */
    private int mTotalLength; // 总长度
    private int mCurFileLen; // 当前流长度
    /**
     * File bytes still owed after a type-90 header; the top of the parse loop forwards them before
     * it looks for another header.
     */
    private int mCurNeededLen; // 需要完整收到的下一帧的长度
    private int mDownloadByte; // 总共下载到的数据量
    byte[] mLoginId;
    private boolean mbFinished;

    private BackupCallback mBackupCallback;

    public BackupNetCtrl() {
        mCommand = new NetCommand();
        // handleRecvData rejects any header whose length exceeds the buffer size minus 16, so this
        // also caps a payload at 16368 bytes.
        mnReadBufferLength = 16384;

        mCallback = new NetDataCallback() {
            @Override
            public void onDisconnected() {
                // Skips the log when the end was already reported by command 92 or stopDownload.
                if (!mbFinished) {
                    mbFinished = true;
                    float fPrecent = 0.0f;
                    if (mTotalLength > 0) {
                        fPrecent = (float) mDownloadByte / (mTotalLength * 1024);
                    }
                    Log.i("backup", "备份结束，百分比：" + fPrecent + ", DownloadByte = "
                            + mDownloadByte);
                }
            }

            @Override
            public void onNetData(DataType eType, byte[] data, int nOffset,
                    int nValidLength, long nTimestamp) {

            }
        };
    }

    /**
     * Blocks the caller for up to 10 s. Returns -7 if the connection fails, -10 if no reply
     * arrives in time, and otherwise a code taken from the reply; any nonzero result closes the
     * connection.
     */
    public synchronized int downloadFile(String ip, int nPort, byte[] loginId,
            byte nChannel, byte nLevel, int nStarTime, int nEndTime,
            BackupCallback backupCallback) {
        short nErrorCode = 0;
        boolean bConnectSucceed = createTCPConnect(ip, nPort);
        if (!bConnectSucceed) {
            return -7;
        }

        // The receive thread is already running after createTCPConnect, so counters are reset
        // before the request goes out to keep an earlier download's totals out of the new
        // percentages.
        mbFinished = false;
        mTotalLength = 0;
        mCurFileLen = 0;
        mCurNeededLen = 0;
        mDownloadByte = 0;
        mLoginId = loginId;
        mBackupCallback = backupCallback;

        // 1 + 1 + 4 + 4 bytes: channel, level, start time, end time.
        byte[] szParam = new byte[10];
        ByteBuffer buffer = ByteBuffer.wrap(szParam);
        // A null order makes the ByteBuffer little-endian, which both the request and the header
        // parsing rely on.
        buffer.order(null);

        buffer.put(nChannel);
        buffer.put(nLevel);
        buffer.putInt(nStarTime);
        buffer.putInt(nEndTime);

        // 81: backup request command
        mCommand.createSendData(loginId, (short) 81, szParam);
        sendData(mCommand.getCommandBuffer());

        boolean bGet = mCommand.waitCmd(RESPONSE_WAIT_TIME);
        if (bGet) {
            int nResult = mCommand.getResult();
            if (nResult != 0) {
                nErrorCode = 0;
            } else {
                nErrorCode = mCommand.getErrorCode();
            }
        } else {
            nErrorCode = -10;
        }

        Log.d("backup", "backup result = " + nErrorCode);
        if (0 != nErrorCode) {
            closeConnect();
        }

        return nErrorCode;
    }

    /**
     * Marks the download finished before closing so the disconnect callback fired by the receive
     * thread does not log a second end; closeConnect waits for that thread to exit.
     */
    public synchronized void stopDownload() {
        mbFinished = true;
        closeConnect();
    }

    /**
     * Runs on the receive thread with nLength valid bytes at the start of dataBuffer. It returns
     * how many unparsed bytes were moved to the array's front, and the next read appends after
     * them.
     */
    @Override
    protected int handleRecvData(byte[] dataBuffer, int nLength) {
        int nAVDataLen, nOffset = 0, nRemain, nFindIndex = 0;
        boolean bFindCmd, bWholeCmd;
        short nCmd;
        nRemain = nLength;
        nOffset = 0;
        nFindIndex = 0;

        ByteBuffer buffer = ByteBuffer.wrap(dataBuffer);
        buffer.order(null);

        while (true) {
            // Owed file bytes are forwarded before any header search, up to what this read holds;
            // the remainder stays owed for the next call.
            if (mCurNeededLen > 0) {
                if (mCurNeededLen < nRemain) {
                    nAVDataLen = mCurNeededLen;
                } else {
                    nAVDataLen = nRemain;
                }
                if (mBackupCallback != null) {
                    mBackupCallback.onHandleRecvData(dataBuffer, nOffset,
                            nAVDataLen);
                }
                nOffset += nAVDataLen;
                nRemain -= nAVDataLen;
                mCurNeededLen -= nAVDataLen;
                mDownloadByte += nAVDataLen;

                nFindIndex = nOffset;
            }

            // Fewer than 16 bytes cannot hold a header; they are kept for the next read.
            if (nRemain < 16) {
                break;
            }

            // command header magic
            if (1381385299 != buffer.getInt(nOffset)) {
                // No marker here: step one byte. Skipped bytes lie between nFindIndex and nOffset
                // and are later forwarded as file data.
                ++nOffset;
                --nRemain;
                continue;
            }
            bFindCmd = true;
            bWholeCmd = true;
            nCmd = buffer.getShort(nOffset + 8);

            Log.i("backup", "backup cmd = " + nCmd);

            // The payload length sits at header offset 10, and the payload follows the 16-byte
            // header.
            short nLen = buffer.getShort(nOffset + 10);
            if (nLen < 0) {
                nLen = 0;
            }
            // A length that could never fit in the buffer marks a false match, so the 4 marker
            // bytes are skipped and scanning goes on.
            if (nLen > dataBuffer.length - 16) {
                nOffset += 4;
                nRemain -= 4;
                continue;
            }

            switch (nCmd) {
            case 81:
                // An incomplete frame stops parsing; it stays at nOffset and is completed after
                // the next read.
                if (nRemain < nLen + 16) {
                    bWholeCmd = false;
                    break;
                }
                mCommand.setRecvData(dataBuffer, nOffset, nLen);
                break;

            case 83:
                if (nRemain < nLen + 16) {
                    bWholeCmd = false;
                    break;
                }
                // A reply is stored only while a request is waiting for one.
                if (mCommand.isWaitForResponse()) {
                    mCommand.setRecvData(dataBuffer, nOffset, nLen);
                }
                break;

            case 85:
                if (nRemain < nLen + 16) {
                    bWholeCmd = false;
                    break;
                }
                if (mCommand.isWaitForResponse()) {
                    mCommand.setRecvData(dataBuffer, nOffset, nLen);
                }
                break;

            case 90: {
                if (nRemain < nLen + 16) {
                    bWholeCmd = false;
                    break;
                }

                // Reading both lengths needs at least 20 payload bytes: the file length at header
                // offset 20 and the total at offset 32, which ends at byte 36.
                if (nLen < 20) {
                    break;
                }

                mCurFileLen = buffer.getInt(nOffset + 20);
                if (mCurFileLen < 0) {
                    mCurFileLen = 0;
                }
                if (0 == mTotalLength) {
                    mTotalLength = buffer.getInt(nOffset + 32);
                }

                // The segment's file bytes follow this frame and are forwarded raw at the top of
                // the loop.
                mCurNeededLen = mCurFileLen;
                Log.i("backup", "totalLen = " + mTotalLength + ", curLen = "
                        + mCurFileLen);
            }
                break;

            case 92: {
                // Setting the flag stops the later disconnect callback from logging a second end.
                mbFinished = true;
                float fPrecent = 0.0f;
                if (mTotalLength > 0) {
                    fPrecent = (float) mDownloadByte / (mTotalLength * 1024);
                }
                if (mBackupCallback != null) {
                    mBackupCallback.onBackupFinished(fPrecent);
                }
                Log.i("backup", "备份结束, 百分比：" + fPrecent);
            }
                break;

            default:
                // An unknown command is treated as data: the 4 marker bytes are skipped.
                bFindCmd = false;
                break;
            }
            if (!bFindCmd) {
                nOffset += 4;
                nRemain -= 4;
                continue;
            }

            // Data scanned before this header is forwarded before the header itself is consumed.
            nAVDataLen = nOffset - nFindIndex;
            if (nAVDataLen > 0) {
                if (mBackupCallback != null) {
                    mBackupCallback.onHandleRecvData(dataBuffer, nFindIndex,
                            nAVDataLen);
                }
                mDownloadByte += nAVDataLen;
            }
            if (bWholeCmd) {
                // E.g. a frame with nLen 20 advances past 36 bytes.
                nOffset += nLen + 16;
                nRemain -= (nLen + 16);
                nFindIndex = nOffset;
                continue;
            } else {
                nFindIndex = nOffset;
                break;
            }
        }

        // Bytes scanned but not yet forwarded are flushed and counted against the owed segment
        // length.
        nAVDataLen = nOffset - nFindIndex;
        if (nAVDataLen > 0) {
            if (mBackupCallback != null) {
                mBackupCallback
                        .onHandleRecvData(dataBuffer, nFindIndex, nAVDataLen);
            }
            mDownloadByte += nAVDataLen;
            mCurNeededLen -= nAVDataLen;
        }

        // position plus compact copies everything from nOffset to the end of the array to index 0,
        // so the kept nRemain bytes start the buffer for the next read.
        if (nRemain > 0) {
            ((Buffer) buffer).position(nOffset);
            buffer.compact();
        }

        return nRemain;
    }

    /**
     * Called on the receive thread. The array is reused by later reads, so a range is valid only
     * during the call.
     */
    public interface BackupCallback {
        void onHandleRecvData(byte[] dataBuffer, int nOffset, int nAVDataLen);

        void onBackupFinished(float fPercent);
    }
}
