// Stand-in for the chat SDK's one-to-one call screen (io.rong.callkit.activity.SingleCallActivity): shows whom
// the call is with and its media type, and a button that hangs up (closes the screen). No audio or video
// flows here: live calls need the device and the vendor's service.
package io.rong.callkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SingleCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView who = new TextView(this);
        who.setText(getIntent().getStringExtra("targetId") + " " + getIntent().getStringExtra("mediaType"));
        root.addView(who);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the screen; the SDK's call screen also hangs up the call through its
                // call client.
                finish();
            }
        });
        root.addView(hangUp);
        setContentView(root);
    }
}
