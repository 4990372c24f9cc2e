/*
 * Shows a centered dialog whose single text view displays an amount passed to setData after
 * construction.
 */
package cc.leme.jf.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

public class IntegralDialog extends Dialog{

    private TextView mIntegral;

    public IntegralDialog(Context context, String type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    /**
     * The content view is set before findViewById so tv_amount can be found. The window keeps its
     * default size, and only its gravity and its enter and exit animation change.
     */
    private void initView(){
        setContentView(R.layout.dialog_integral);
        mIntegral = (TextView) findViewById(R.id.tv_amount);
        getWindow().setWindowAnimations(R.style.dialogRedPacketAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    public void setData(String integral){
        mIntegral.setText(integral);
    }
}
