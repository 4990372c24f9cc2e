/*
 * Shows the sc_lemezone layout and uses LemiActivity's setBackEvent for the back action.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;

import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

public class LemeZoneActivity extends LemiActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_lemezone);
        setBackEvent();
    }
}
