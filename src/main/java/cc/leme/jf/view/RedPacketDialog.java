/*
 * Shows a full-screen reward envelope in two steps. The type string picks a greeting and a
 * description at construction, and setData stores an amount. The first press of the single button
 * opens the envelope and reveals the amount; the second press closes the dialog and notifies the
 * callback. The button's own label, not a field, tracks which of the two presses comes next.
 */
package cc.leme.jf.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String moneyText;
    private TextView money;
    private TextView hint;
    private TextView des;
    private RelativeLayout bg;
    private RelativeLayout bottomLayout;
    //红包背景高度
    private int dialogWidth = 0;
    /**
     * Must be non-null. Only "0" to "5" set the greeting and description; any other value keeps
     * the layout's hint text and leaves redPacketDes null.
     */
    public String type;
    private String redPacketDes;

    public RedPacketDialog(Context context, String type) {
        super(context, R.style.myDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.type = type;
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_red_packet);
        Button cancel = (Button) findViewById(R.id.btn_get);
        hint = (TextView) findViewById(R.id.tv_money_hint);
        if(type.equals("0")){
            hint.setText(R.string.congratulations_get_diary_red_envelopes);
            redPacketDes = mContext.getString(R.string.Adhere_to_write_diary);
        }else if(type.equals("1")){
            hint.setText(R.string.congratulations_get_honor_red_envelope);
            redPacketDes = mContext.getString(R.string.share_and_every_surprises);
        }else if(type.equals("2")){
            hint.setText(R.string.congratulations_get_Works_red_envelope);
            redPacketDes = mContext.getString(R.string.upload_work_and_red_envelopes);
        }else if(type.equals("3")){
            hint.setText(R.string.congratulations_get_image_red_envelope);
            redPacketDes = mContext.getString(R.string.record_life_details_win_a_reward);
        }else if(type.equals("4")){
            hint.setText(R.string.congratulations_get_activity_red_envelope);
            redPacketDes = mContext.getString(R.string.activities_can_also_seek_support);
        }else if(type.equals("5")){
            hint.setText(R.string.congratulations_get_invite_red_envelope);
            redPacketDes = mContext.getString(R.string.many_invitations_red_envelope);
        }
        des = (TextView) findViewById(R.id.tv_money_des);
        money = (TextView) findViewById(R.id.tv_money);
        bg = (RelativeLayout) findViewById(R.id.ly_redpacket);
        bottomLayout = (RelativeLayout) findViewById(R.id.ly_red_bottom);
        // Util.screenWidth times 1.2, truncated to int, becomes the envelope height. For a value
        // of 1080 this gives 1296, and the bottom padding applied on opening is 1296 / 10 = 129.
        dialogWidth = (int) (Util.screenWidth * 1.2);
        bg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogWidth));
        cancel.setOnClickListener(this);
        getWindow().setWindowAnimations(R.style.dialogRedPacketAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions are MATCH_PARENT so the envelope centers on a window that covers the
        // whole screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
    }

    public void setData(String moneyNumber) {
        // Only stores the amount, which is shown on the opening press. It must be set before then,
        // or the amount view stays hidden.
        moneyText = moneyNumber;
    }

    public RedPacketCallBack callBack;

    public void setRedPacketCallBack(RedPacketCallBack callBack) {
        this.callBack = callBack;
    }

    public interface RedPacketCallBack {
        void onRedPacketCallBack();
    }

    @Override
    public void onClick(View v) {
        // 首次点击拆红包，之后点击关闭
        if (v.getId() == R.id.btn_get
                && ((Button) v).getText().equals(mContext.getString(R.string.open_red_envelope))) {
            ((Button) v).setText(R.string.receive_red_envelope);
            // The label change just above makes the next press fail the label test and take the
            // closing branch. The padding raises the bottom block by a tenth of the envelope
            // height.
            bottomLayout.setPadding(0, 0, 0, dialogWidth / 10);
            bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.login_no_data));
            bg.setBackgroundResource(R.drawable.bg_get_money);
            // With no amount set, the envelope still animates and swaps its background, but the
            // greeting, amount and description stay unchanged.
            if (moneyText != null) {
                hint.setText(R.string.congratulations_you_get);
                money.setVisibility(View.VISIBLE);
                des.setText(redPacketDes);
                des.setVisibility(View.VISIBLE);
                money.setText(moneyText + mContext.getString(R.string.yuan));
            }
        }else{
            // dismiss() runs first and then the callback, so the host reacts while the dialog is
            // already closing.
            dismiss();
            if (callBack != null) {
                callBack.onRedPacketCallBack();
            }
        }
    }

}
