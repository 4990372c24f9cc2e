/*
 * Shows a full-screen menu of six tiles in a two-row, three-column grid; tapping a tile reports
 * its number, 1 to 6, to a callback. setScreenHeight must run before showMenuDialog, since it
 * builds the slide-up animations and computes every tile's size and margins. showMenuDialog hides
 * the tiles, and a worker thread posts numbered messages to the handler, which slides the tiles in
 * one by one and then reveals the close control. Tapping the background or the close control stops
 * the animations and dismisses; tapping a tile leaves the dialog open.
 */
package com.norneren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

public class HomePublishMenuDialog extends Dialog implements
		View.OnClickListener {

	private final String TAG = HomePublishMenuDialog.class.getSimpleName();

	/**
	 * delete_button is a LinearLayout here. It acts as the close control and is revealed last, by
	 * message 13.
	 */
	private LinearLayout linear1, linear2, linear3, delete_button, linear4,
			linear5, linear6;
	private LinearLayout ll_root;
	private RelativeLayout root_rela;
	private TextView tv_label;
	private TranslateAnimation translateAnim1, translateAnim2, translateAnim3,
			translateAnim4, translateAnim5, translateAnim6, translateAnim7,
			translateAnim8, translateAnim9, translateAnim10, translateAnim11,
			translateAnim12;
	private ShowMenuDialogListenerCallback listenerCallback;

	/**
	 * Vertical start offset in pixels for every slide animation. It is zero until setScreenHeight
	 * is called.
	 */
	private int screenHeight = 0;

	public HomePublishMenuDialog(Context context) {
		super(context, R.style.myDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	public HomePublishMenuDialog(Context context, int theme) {
		super(context, theme);
	}

	public HomePublishMenuDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setListenerCallback(ShowMenuDialogListenerCallback listener) {
		this.listenerCallback = listener;
	}

	/**
	 * Created on the thread that constructs the dialog, so messages posted from the worker thread
	 * in startAnimation are handled on that thread's looper. Messages 7 to 12 fall to default and
	 * only act as a pause before the close control appears.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				startAnimationByhandler(linear1, translateAnim1);
				break;
			case 2:
				startAnimationByhandler(linear2, translateAnim2);
				break;
			case 3:
				startAnimationByhandler(linear3, translateAnim3);
				break;
			case 4:
				startAnimationByhandler(linear4, translateAnim4);
				break;
			case 5:
				startAnimationByhandler(linear5, translateAnim5);
				break;
			case 6:
				startAnimationByhandler(linear6, translateAnim6);
				break;
			case 13:
				delete_button.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The animation is attached while the view is still GONE, so the tile is drawn with the slide
	 * already applied once it becomes visible.
	 */
	private void startAnimationByhandler(LinearLayout linear,
			Animation animation) {
		linear.startAnimation(animation);
		linear.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		initLayoutParams();
		initButton();
		initLinstener();
	}

	private void initLayoutParams() {
		Window window = getWindow();
		setContentView(R.layout.dialog_home_menu);
		window.setWindowAnimations(R.style.dialogOpenMenuAnimation);// 设置窗口弹出动画
		// 设置dialog布局参数
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填充父窗口
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度填充父窗口
		// MATCH_PARENT in both directions makes the window fill the screen. setMenuLayoutParams
		// then places the tiles inside it by absolute margins.
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}

	private void initButton() {
		tv_label = (TextView) findViewById(R.id.tv_label);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		delete_button = (LinearLayout) findViewById(R.id.delete_button);
		root_rela = (RelativeLayout) findViewById(R.id.root_rela);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		// Near-opaque white backdrop: an alpha of 0.9 lets 10% of what lies behind show through.
		ll_root.setBackgroundColor(Color.WHITE);
		ll_root.setAlpha(0.9f);

	}

	private void initLinstener() {
		delete_button.setOnClickListener(this);
		linear1.setOnClickListener(this);
		linear2.setOnClickListener(this);
		linear3.setOnClickListener(this);
		linear4.setOnClickListener(this);
		linear5.setOnClickListener(this);
		linear6.setOnClickListener(this);
		ll_root.setOnClickListener(this);
	}

	/**
	 * Each tile gets at least a 90 dp minimum size. If the screen has room beyond a fixed 120 dp
	 * top band and a 20 dp side gap, the tiles stretch to share that space instead. Example with
	 * gap 40 px, band 240 px and minimum 180 px on a 1080x1920 screen: the centred margins would
	 * be 270 and 600, both above gap and band, so tiles become 333x360 px. Rows then sit at 200
	 * and 560 px from the top, and columns at 40, 373 and 706 px from the left.
	 */
	private void setMenuLayoutParams(int screeHeight, int screenWidth) {
		LogUtil.i(TAG, "screenHeight=" + screeHeight + ",screenWidth="
				+ screenWidth);
		int jiangeWidth = Util.dip2px(getContext(), 20);
		int jiangeHeight = Util.dip2px(getContext(), 120);
		int linearHeightNum = 2;
		int LinearWidthNum = 3;

		// Divides by four although there are two rows, so each tile takes a quarter of the height
		// left after two bands.
		int linearHeight = (screeHeight - (jiangeHeight * 2))
				/ (linearHeightNum * 2);
		int linearWidth = (screenWidth - (jiangeWidth * 2)) / LinearWidthNum;

		int linearHeight_min = Util.dip2px(getContext(), 90);
		// These margins would centre a grid of minimum-size tiles: half of what is left after
		// three widths across, or four heights down.
		int width_min = (screenWidth - (linearHeight_min * 3)) / 2;
		int height_min = (screeHeight - (linearHeight_min * 4)) / 2;

		int widthItem = linearHeight_min;
		int heightItem = linearHeight_min;

		// With enough height, the top margin becomes the band minus the side gap and tiles take
		// the stretched height. Otherwise the centred margin is kept but raised by the side gap,
		// and tiles stay at the minimum height.
		if (height_min > jiangeHeight) {
			height_min = jiangeHeight - jiangeWidth;
			heightItem = linearHeight;
		} else {
			height_min = height_min - jiangeWidth;
		}
		// Width works the same way, but the left margin becomes the side gap itself. On a narrow
		// screen the centred margin is kept, and it is negative when three minimum tiles exceed
		// the width.
		if (width_min > jiangeWidth) {
			width_min = jiangeWidth;
			widthItem = linearWidth;
		}

		LogUtil.i(TAG, "width=" + width_min);

		// The cast requires the label's parent to be a LinearLayout. The label takes the grid's
		// margins and three tile widths, and INVISIBLE keeps its space without drawing it.
		LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) tv_label
				.getLayoutParams();
		rp.gravity = Gravity.TOP;
		rp.topMargin = height_min;
		rp.leftMargin = width_min;
		rp.rightMargin = width_min;
		rp.width = widthItem * 3;
		tv_label.setVisibility(View.INVISIBLE);

		// Each tile is pinned to the parent's top-left corner and placed by margins alone. Column
		// c (0 to 2) sits at width_min + c*widthItem, and row r (0 or 1) at height_min +
		// r*heightItem.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linear1
				.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		lp.topMargin = height_min;
		lp.leftMargin = width_min;
		lp.width = widthItem;
		lp.height = heightItem;

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) linear2
				.getLayoutParams();
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp1.topMargin = height_min;
		lp1.leftMargin = width_min + widthItem;
		lp1.width = widthItem;
		lp1.height = heightItem;

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) linear3
				.getLayoutParams();
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp2.topMargin = height_min;
		lp2.leftMargin = widthItem * 2 + width_min;
		lp2.width = widthItem;
		lp2.height = heightItem;

		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) linear4
				.getLayoutParams();
		lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp3.topMargin = height_min + heightItem;
		lp3.leftMargin = width_min;
		lp3.width = widthItem;
		lp3.height = heightItem;

		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) linear5
				.getLayoutParams();
		lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp4.topMargin = height_min + heightItem;
		lp4.leftMargin = width_min + widthItem;
		lp4.width = widthItem;
		lp4.height = heightItem;

		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) linear6
				.getLayoutParams();
		lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp5.topMargin = height_min + heightItem;
		lp5.leftMargin = width_min + widthItem * 2;
		lp5.width = widthItem;
		lp5.height = heightItem;

	}

	@Override
	public void onClick(View view) {
		// Tile taps report 1 to 6 without dismissing, so closing after a choice is up to the
		// callback's owner.
		switch (view.getId()) {
		case R.id.ll_root:
			closeDialog();
			break;
		case R.id.linear1:
			if (listenerCallback != null) {
				listenerCallback.selectMenuCallback(1);
			}
			break;
		case R.id.linear2:
			if (listenerCallback != null) {
				listenerCallback.selectMenuCallback(2);
			}
			break;
		case R.id.linear3:
			if (listenerCallback != null) {
				listenerCallback.selectMenuCallback(3);
			}
			break;
		case R.id.linear4:
			if (listenerCallback != null) {
				listenerCallback.selectMenuCallback(4);
			}
			break;
		case R.id.linear5:
			if (listenerCallback != null) {
				listenerCallback.selectMenuCallback(5);
			}
			break;
		case R.id.linear6:
			if (listenerCallback != null) {
				listenerCallback.selectMenuCallback(6);
			}
			break;
		case R.id.delete_button:
			closeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Animations are cleared first so tiles still sliding stop before the window goes away.
	 */
	private void closeDialog() {
		linear1.clearAnimation();
		linear2.clearAnimation();
		linear3.clearAnimation();
		linear4.clearAnimation();
		linear5.clearAnimation();
		linear6.clearAnimation();
		dismiss();
	}

	// 所有菜单实际高度
	public void setScreenHeight(int screeHeight, int screenWidth) {
		// Stored before initAnimation, which reads it as the slide distance.
		this.screenHeight = screeHeight;
		initAnimation();
		setMenuLayoutParams(screeHeight, screenWidth);
	}

	public interface ShowMenuDialogListenerCallback {
		public void selectMenuCallback(int postion);
	}

	public void showMenuDialog() {
		this.show();
		// startAnimation hides and replays every tile on each call, so reopening the menu animates
		// again.
		startAnimation();
	}

	private void initAnimation() {
		// 设置弹出动画
		translateAnim1 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim1.setDuration(400);
		translateAnim2 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim2.setDuration(400);
		translateAnim3 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim3.setDuration(400);
		translateAnim4 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim4.setDuration(400);
		translateAnim5 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim5.setDuration(400);
		translateAnim6 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim6.setDuration(400);
		translateAnim7 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim7.setDuration(400);
		translateAnim8 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim8.setDuration(400);
		translateAnim9 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim9.setDuration(400);
		translateAnim10 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim10.setDuration(400);
		translateAnim11 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim11.setDuration(400);
		translateAnim12 = new TranslateAnimation(0, 0, screenHeight, 0);
		translateAnim12.setDuration(400);
	}

	private void startAnimation() {
		linear1.setVisibility(View.GONE);
		linear2.setVisibility(View.GONE);
		linear3.setVisibility(View.GONE);
		linear4.setVisibility(View.GONE);
		linear5.setVisibility(View.GONE);
		linear6.setVisibility(View.GONE);
		delete_button.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Messages 1 to 6 go out 20 ms apart (0 to 100 ms). Messages 7 to 12, at 120 to
				// 220 ms, do nothing, and 13 at about 240 ms shows the close control. The last 300
				// ms sleep only delays the thread's end.
				for (int i = 1; i <= 13; i++) {
					try {
						myhandler.sendEmptyMessage(i);
						if (i != 13) {
							Thread.sleep(20);
						} else {
							Thread.sleep(300);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
