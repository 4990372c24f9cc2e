/*
 * Presents a full-width bottom sheet with three publish choices and a cancel row. Each choice runs
 * the matching method of the registered callback and then cancels the dialog. The one-argument
 * constructor sets the window size and gravity, then binds the three icon and label pairs and the
 * click targets. Because of this, the image and text setters work only on dialogs built through
 * that constructor.
 */
package cc.leme.jf.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltaria.mxteacher.gardener.R;

//首页弹出选择发布框
public class HomeShowPublicDialog extends Dialog implements View.OnClickListener {

    private LinearLayout activity_linear;
    private LinearLayout diary_linear;
    private LinearLayout photo_linear;
    private LinearLayout cancel_linear;

    private RelativeLayout root_layout;

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;


    private ShowTreePublicDialogCallback listenerCallback;

    /**
     * Neither this constructor nor the theme-only one inflates the layout or binds views; only the
     * one-argument constructor does.
     */
    public HomeShowPublicDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HomeShowPublicDialog(Context context, int theme) {
        super(context, theme);
    }

    public HomeShowPublicDialog(Context context) {
        super(context, R.style.myDialog);
        // The title feature has to be requested before setContentView, which initView calls, or
        // the window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public void setListenerCallback(ShowTreePublicDialogCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    private void initView() {
        initLayoutParams();
        initLayout();
    }

    /**
     * Sets the content view first so the window attributes apply to the inflated dialog. A
     * MATCH_PARENT width with bottom gravity stretches the dialog across the lower edge of the
     * screen.
     */
    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_home_public);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(lp);
    }

    private void initLayout() {
        activity_linear = (LinearLayout) findViewById(R.id.activity_linear);
        diary_linear = (LinearLayout) findViewById(R.id.diary_linear);
        photo_linear = (LinearLayout) findViewById(R.id.photo_linear);
        cancel_linear = (LinearLayout) findViewById(R.id.cancel_linear);
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);

        firstImage = (ImageView) findViewById(R.id.iv_publish_first);
        secondImage = (ImageView) findViewById(R.id.iv_publish_second);
        thirdImage = (ImageView) findViewById(R.id.iv_publish_third);

        firstText = (TextView) findViewById(R.id.tv_publish_first);
        secondText = (TextView) findViewById(R.id.tv_publish_second);
        thirdText = (TextView) findViewById(R.id.tv_publish_third);
        //设置监听
        activity_linear.setOnClickListener(this);
        diary_linear.setOnClickListener(this);
        photo_linear.setOnClickListener(this);
        cancel_linear.setOnClickListener(this);
        // A click is delivered to the innermost clickable view, so the root only gets taps outside
        // the option rows, and those taps cancel the dialog.
        root_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.root_layout://点击空白
                // cancel() rather than dismiss() also fires any OnCancelListener given to the
                // three-argument constructor.
                this.cancel();
                break;
            case R.id.activity_linear://活动
                if(listenerCallback != null) {
                    // The callback runs before cancel(), so it may start another screen while this
                    // dialog is still showing.
                    listenerCallback.acitvityCallback();
                }
                cancel();
                break;
            case R.id.diary_linear://日志
                if(listenerCallback != null) {
                    listenerCallback.diaryCallback();
                }
                cancel();
                break;
            case R.id.photo_linear://照片
                if(listenerCallback != null) {
                    listenerCallback.photoCallback();
                }
                cancel();
                break;
            case R.id.cancel_linear://取消按钮
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces one icon by drawable resource id. It fails on a dialog built by the two- or
     * three-argument constructor because the view fields are still null.
     */
    public void setFirstImageRes(int res) {
        firstImage.setImageResource(res);
    }
    public void setSecondImageRes(int res) {
        secondImage.setImageResource(res);
    }
    public void setThirdImageRes(int res) {
        thirdImage.setImageResource(res);
    }

    /**
     * Sets all three icons at once, in the same first, second, third order as setAllText.
     */
    public void setAllImageRes(int first,int second,int third) {
        firstImage.setImageResource(first);
        secondImage.setImageResource(second);
        thirdImage.setImageResource(third);
    }

    public void setAllText(String first,String second,String third) {
        firstText.setText(first);
        secondText.setText(second);
        thirdText.setText(third);
    }


    /**
     * Implemented by the host to react to the three publish choices. None of the methods takes
     * data, because which method runs tells the host which choice was made.
     */
    public interface ShowTreePublicDialogCallback{

        void acitvityCallback();

        void diaryCallback();

        void photoCallback();

    }

}
