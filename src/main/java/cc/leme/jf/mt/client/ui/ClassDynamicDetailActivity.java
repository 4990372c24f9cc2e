/*
 * Shows the fixed classdynamic_detail layout with no data of its own. backToPrev takes a View so
 * it can act as a click handler, and the back key is consumed on key-up by finishing.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norneren.client.base.BaseActivity;
import com.teltaria.mxteacher.gardener.R;

public class ClassDynamicDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classdynamic_detail);
    }

    public void backToPrev(View view) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
