/*
 * Routes NFC tags to whichever subclass screen is in front: onCreate builds a PendingIntent that
 * reopens the same class with SINGLE_TOP, so a tag arrives through onNewIntent; onResume enables
 * foreground dispatch and onPause disables it, as the NFC API requires. Helpers convert block
 * numbers and byte arrays.
 */
package cc.leme.jf.common.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

/**
 * 读NFC卡的界面：界面在前台时，贴上的卡都交给本界面（onNewIntent，卡在NfcAdapter.EXTRA_TAG中）。
 * 手机没有NFC时不做处理。
 */
public class BaseNfcActivity extends BaseNotListviewActivity {

    protected NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /** 数据块 block（每扇区3个数据块）所在的扇区 */
    protected short getSectorAddress(short block) {
        // Integer division, e.g. block 7 lies in sector 2.
        return (short) (block / 3);
    }

    /** 把 src 复制到 dest 的 offset 处 */
    protected void CombineByteArray(byte[] dest, byte[] src, int offset) {
        // Copies at most the room left after offset, so a longer src is cut off.
        System.arraycopy(src, 0, dest, offset, Math.min(src.length, dest.length - offset));
    }

    /** 前4个字节按高位在前转成 int */
    protected int byteArrayToInt(byte[] b) {
        // Big-endian: bytes 00 00 01 02 give 258; b needs at least four bytes.
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }
}
