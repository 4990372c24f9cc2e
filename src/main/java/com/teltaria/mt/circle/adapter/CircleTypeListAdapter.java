/*
 * Binds category rows with a label and a photo, and runs an endless fade on one randomly chosen
 * row's cover image. Each bind records that row's cover ImageView in coverPicMap by position. The
 * row at currentPos starts the chain while isFirstStart is set. Each 3-second animation then ends
 * by picking a random recorded position and animating that cover. If the animated view is detached
 * when its animation ends, the chain stops and isFirstStart is re-armed.
 */
package com.teltaria.mt.circle.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleTypeListAdapter extends CommonAdapter<HashMap<String, String>> {

    private boolean isFirstStart = true;
    private int viewHeight = 0;

    /**
     * Maps list position to its cover ImageView, replaced on each bind. Its size bounds the random
     * pick of the next cover, which runs from 0 to size minus 1.
     */
    private Map<Integer, ImageView> coverPicMap = new HashMap<>();
    private int nextPos;

    public CircleTypeListAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void convert(ViewHolder helper, HashMap<String, String> item) {
        helper.setText(R.id.tv_type_name, item.get("labelname"));
        // Photo height is a quarter of the screen height; for example, 1920 px gives 480 px. Both
        // the photo and the cover get this height, but only when photourl is longer than 10
        // characters.
        viewHeight = Util.screenHight / 4;
        if (item.get("photourl") != null && item.get("photourl").length() > 10) {
            helper.getView(R.id.iv_type_photo).setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));
            helper.getView(R.id.iv_cover_photo).setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));
            helper.setImageByUrl2(R.id.iv_type_photo, item.get("photourl"));
        }
        coverPicMap.put(helper.getPosition(), ((ImageView) helper.getView(R.id.iv_cover_photo)));
        // isFirstStart lets binding start the chain when none is running; after that, each
        // animation starts the next one itself while its view is still attached.
        if (currentPos == helper.getPosition() && isFirstStart) {
            performAnimate((ImageView) helper.getView(R.id.iv_cover_photo));
        }
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }

    private void performAnimate(final ImageView target) {
        // Cleared at once so that binds during the animation don't start a second chain.
        isFirstStart = false;
        // Values run from 0 to 255 over 3000 ms. They are used only to tell the first half from
        // the second and to detect the final 255.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private int image_alpha = 255;//最初不透明

            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                float magrin = currentValue / 255f;
                // The first half fades the cover down by 7 alpha per frame, stopping before it
                // would go below 0. The second half raises it by 7, capped at 255. Starting at 255
                // it goes 248, 241 and so on, and stops at 3.
                if (magrin <= 0.5) {
                    //透明度减少
                    if ((image_alpha - 7) >= 0) {
                        image_alpha = image_alpha - 7;
                    }

                } else {
                    //透明度增加
                    if ((image_alpha + 7) <= 255) {
                        image_alpha = image_alpha + 7;
                    }

                }
                if (target != null) {
                    // API 15 and below use the int setAlpha overload; later versions use
                    // setImageAlpha.
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        target.setAlpha(image_alpha);
                    } else {
                        target.setImageAlpha(image_alpha);
                    }
                    target.invalidate();
                    if (currentValue == 255) {
                        // A detached view ends the chain and re-arms isFirstStart, so a later bind
                        // at currentPos restarts it.
                        if (target.getWindowToken() == null) {
                            isFirstStart = true;
                            return;
                        }
                        //开启新的属性动画
                        nextPos = random.nextInt(coverPicMap.size());
                        // Retries once to avoid repeating the same cover; the second pick may
                        // still match.
                        if (nextPos == currentPos) {
                            nextPos = random.nextInt(coverPicMap.size());
                        }
                        currentPos = nextPos;
                        performAnimate(coverPicMap.get(nextPos));
                    }
                }
            }
        });
        //动画播放
        valueAnimator.setDuration(3000).start();
    }
}
