/*
 * Binds class album posts (ClassBrandAlbumBean) into list rows through CommonAdapter's convert.
 * Each row gets its counters, avatar, label, praise state and a grid of up to nine thumbnails
 * whose layout depends on the picture count. Taps on the child views registered in convert come
 * back through onItemClick: action buttons go to mCallBack.refresh with the row position, and a
 * tapped thumbnail opens ImagePagerActivity. In batch mode, switched by setBatch, each row shows a
 * checkbox overlay. The selectItemIds list is shared by the checkbox listeners, the overlay click
 * listener and the select-all and clear methods. setItemSelectListener must be called before batch
 * mode is used, because the checkbox listener calls callback without a null check.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.ClassBrandAlbumBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled, so every bind explicitly resets the visibility, size and listeners it
 * touches; otherwise a row would keep what the previous item left on it.
 */
public class ClassBrandAlbumAdapter extends CommonAdapter<ClassBrandAlbumBean> {

    /**
     * Stored by setType; the binding and click code shown here does not read it.
     */
    private String type;

    /**
     * Time in milliseconds of the last thumbnail tap that setImageClick accepted. It starts at 0,
     * so the first tap always passes the 1000 ms gap check.
     */
    private long currentClickTime = 0;

    /**
     * Side length in pixels of one square grid cell, three to a row after 30dp of horizontal
     * margin. The single-picture and two-picture layouts scale from this value.
     */
    private int imageThreeOfLineWidth = 0;

    private ItemSelectListenerCallback callback;

    /**
     * When true, convert shows and wires the checkbox overlay on each row; otherwise it hides it.
     */
    private boolean isBatch = false;

    /**
     * Ids of the checked posts. This list outlives individual row views, so convert restores each
     * recycled checkbox from it. It is only changed by the checkbox listener, clearSelectItemIds
     * and selectAllItemIds.
     */
    private List<String> selectItemIds = new ArrayList<>();

    /**
     * Last row height measured in convert. It is shared by all rows and recomputed on every
     * batch-mode bind.
     */
    private int height = 0;

    /**
     * Display options used with imageLoader for grids of two or more pictures; the single-picture
     * case loads through helper.setImageByUrl2 instead.
     */
    private DisplayImageOptions options = Util.getListviewDisplayImageOptions();

    private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载

    /**
     * The cell width is computed once here, so it reflects Util.screenWidth at construction time.
     */
    public ClassBrandAlbumAdapter(Context context, List<ClassBrandAlbumBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Example: with a 1080 px screen and dip2px(30) = 90, the cell is (1080 - 90) / 3 = 330
        // px.
        imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 30)) / 3;
    }

    /**
     * Receives the post id, the CheckBox and the new state, but only when the selection list
     * actually changes.
     */
    public interface ItemSelectListenerCallback {
        void onSelectItemCallback(String itemId, View view, boolean isSelect);
    }

    public void setItemSelectListener(ItemSelectListenerCallback callback) {
        this.callback = callback;
    }

    /**
     * Fills one row from one post. It normalises counters, sets texts and images, lays out the
     * thumbnail grid and then sets up or hides the batch-selection overlay.
     */
    @Override
    public void convert(ViewHolder helper, final ClassBrandAlbumBean item) {

        // Empty counters are written back to the bean as "0". This mutates the shared data model,
        // and later binds and the comparisons below see "0".
        if (TextUtils.isEmpty(item.getPraisecount())) {
            item.setPraisecount("0");
        }
        if (TextUtils.isEmpty(item.getReplytotal())) {
            item.setReplytotal("0");
        }

        String replyTotal;
        // A zero reply count shows the R.string.comment label instead of the digit.
        if ("0".equals(item.getReplytotal())) {
            replyTotal = mContext.getString(R.string.comment);
        } else {
            replyTotal = item.getReplytotal();
        }
        helper.setText(R.id.tv_album_reply, replyTotal);

        String praisecount;
        // Likewise, a zero praise count shows the R.string.praise label.
        if ("0".equals(item.getPraisecount())) {
            praisecount = mContext.getString(R.string.praise);
        } else {
            praisecount = item.getPraisecount();
        }

        helper.setText(R.id.tv_album_praise, praisecount);
        helper.setText(R.id.tv_student_name, item.getName());
        helper.setText(R.id.tv_opertime,
                Util.strToDate(0,item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));

        //图片的描述
        helper.setText(R.id.show_time_tv,
                item.getPhotoname());
        // The literal text "null" is treated like an empty description. Here and in the other
        // setGone calls, the flag is true exactly when there is content to show.
        if (!TextUtils.isEmpty(item.getPhotoname()) && !item.getPhotoname().equals("null")) {
            helper.setGone(R.id.show_time_tv, true);
        } else {
            helper.setGone(R.id.show_time_tv, false);
        }

        // A null icon, or one of 10 characters or fewer, falls back to the default photo drawable.
        if (item.getIcon() != null && item.getIcon().length() > 10) {
            helper.setImageByParam(R.id.iv_student_head_icon,
                    Util.getSmallPath(item.getIcon(), "@300w_300h_0e_100sh.jpg"), 1, R.drawable.my_default_photo2);
        } else {
            helper.setImageResource(R.id.iv_student_head_icon, R.drawable.my_default_photo2);
        }

        if (TextUtils.isEmpty(item.getTypename())) {
            helper.setGone(R.id.tv_label, false);
        } else {
            helper.setGone(R.id.tv_label, true);
            helper.setText(R.id.tv_label, item.getTypename());
        }

        //依次绑定点击事件，在onItemClick中处理
        helper.setViewClickable(R.id.tv_refuse);
        // The ids registered here are the ones onItemClick switches on; a view left out here never
        // reaches onItemClick.
        helper.setViewClickable(R.id.tv_agree);

        helper.setViewClickable(R.id.delete_linear);
        helper.setViewClickable(R.id.praise_linear);
        helper.setViewClickable(R.id.praise_linear);

        helper.setViewClickable(R.id.show_one_image);
        helper.setViewClickable(R.id.show_two_image);
        helper.setViewClickable(R.id.show_three_image);
        helper.setViewClickable(R.id.show_four_image);
        helper.setViewClickable(R.id.show_five_image);
        helper.setViewClickable(R.id.show_sex_image);
        helper.setViewClickable(R.id.show_seven_image);
        helper.setViewClickable(R.id.show_eight_image);
        helper.setViewClickable(R.id.show_nine_image);


        // Check state "0" shows ly_bottom_layout and hides ly_reply_bottom, and "1" does the
        // reverse. Any other value leaves both as the recycled row had them, and a null getCheck()
        // throws NullPointerException.
        if (item.getCheck().equals("0")) {
            helper.setGone(R.id.ly_bottom_layout, true);
            helper.setGone(R.id.ly_reply_bottom, false);
        } else if (item.getCheck().equals("1")) {
            helper.setGone(R.id.ly_bottom_layout, false);
            helper.setGone(R.id.ly_reply_bottom, true);
        }

        helper.setGone(R.id.delete_linear, true);

        // A null getPraisestate() throws here. Both branches also set the text colour, so a
        // recycled row never keeps the other state's colour.
        if (item.getPraisestate().equals("1")) {    //已经点过赞
            helper.setImageResource(R.id.iv_album_praise, R.drawable.img_praise_h);
            //点赞之后字体颜色变成红色
            ((TextView)helper.getView(R.id.tv_album_praise)).
                    setTextColor(mContext.getResources().getColor(R.color.red_light));
        } else {
            helper.setImageResource(R.id.iv_album_praise, R.drawable.img_praise);
            ((TextView)helper.getView(R.id.tv_album_praise)).
                    setTextColor(mContext.getResources().getColor(R.color.common_gray_title));
        }

        // Util.getUrls is given a thumbnail suffix and a larger one. The resulting list's size
        // chooses the grid layout in showImageviewLayout.
        showImageviewLayout(Util.getUrls(item.getPhotourl(),
                "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg"), helper);

        final View view = helper.getView(R.id.rl_pic_selector);
        if (isBatch) {
            CheckBox checkBox = (CheckBox) helper.getView(R.id.cb_pic_selector);

            // The overlay must cover the row. It uses the content container's height when that is
            // positive and no taller than the row; otherwise it uses the row's height. Example:
            // parent 400 and row 420 give 400; parent 0 and row 420 give 420.
            final View parentView = helper.getView(R.id.rl_classbrand);
            int parentViewHeight = parentView.getHeight();
            int convertViewHeight = helper.getConvertView().getHeight();
            if (parentViewHeight > 0 && parentViewHeight <= convertViewHeight) {
                height = parentViewHeight;
            } else {
                height = convertViewHeight;
            }
            // Zero means neither view has been laid out yet, as with a freshly inflated row. The
            // listener waits for layout, removes itself on its first call so it runs once, then
            // sizes the overlay to the parent's measured height.
            if (height == 0) {
                ViewTreeObserver vto2 = parentView.getViewTreeObserver();
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        LogUtil.d(getClass().getSimpleName(), "getHeight=" + parentView.getHeight());
                        view.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, parentView.getHeight()));
                    }
                });
            } else {
                view.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height));
            }

            final String id = item.getId();

            view.setVisibility(View.VISIBLE);
            // The overlay is tagged "t" plus the id and the checkbox is tagged with the bare id.
            // RLOnClickListener relies on this pairing to find the checkbox from the overlay.
            view.setTag("t" + id);
            checkBox.setTag(id);
            // The new listener is set before setChecked below. On a recycled row the old listener
            // still captures the previous item's id, and calling setChecked first would add or
            // remove that other id.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener acts only when the list disagrees with isChecked. As a result,
                    // the restoring setChecked below fires no callback, and an id is never added
                    // twice through this path.
                    if (selectItemIds.contains(id) && !isChecked) {
                        selectItemIds.remove(id);
                        callback.onSelectItemCallback(id, buttonView, false);
                    } else
                    if (!selectItemIds.contains(id) && isChecked) {
                        selectItemIds.add(id);
                        callback.onSelectItemCallback(id, buttonView, true);
                    }
                }
            });
            // The checkbox is restored from the shared list, because the row view may last have
            // shown a different post.
            checkBox.setChecked(selectItemIds.contains(id));

            // A new listener object is created on every batch-mode bind.
            view.setOnClickListener(new RLOnClickListener());
        } else {
            // Outside batch mode the overlay is only hidden; the selection list and the checkbox
            // listener stay as they were.
            view.setVisibility(View.GONE);
        }

        helper.setGone(R.id.iv_is_cycle, "1".equals(item.getCycle()));
    }

    /**
     * Handles a tap on the overlay by flipping the checkbox it contains. The flip fires
     * onCheckedChanged, which updates selectItemIds and notifies callback.
     */
    private class RLOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_pic_selector:
                    Object obj = v.getTag();
                    if (obj != null) {
                        String pid = String.valueOf(obj);
                        String id = "";
                        // Example: tag "t42" gives id "42". A tag without the "t" prefix leaves id
                        // empty, so the lookup below is not expected to find the checkbox.
                        if (pid.startsWith("t")) {
                            id = pid.substring(1, pid.length());
                        }
                        // findViewWithTag searches v and its descendants, so the checkbox must sit
                        // inside the overlay view.
                        View view = v.findViewWithTag(id);
                        if (view != null) {
                            CheckBox checkBox = (CheckBox) view;
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                            } else {
                                checkBox.setChecked(true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller change the adapter's selection.
     */
    public List<String> getSelectItemIds() {
        return selectItemIds;
    }

    /**
     * The rebind makes convert call setChecked(false) on visible checkboxes. Because the list is
     * already empty, the listener sees no change and callback is not told about the cleared ids.
     */
    public void clearSelectItemIds() {
        selectItemIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds the id of every loaded post in data order, and rebinds so visible checkboxes become
     * checked. No callback is fired, since each id is already in the list when its checkbox is
     * set. Posts that share an id produce repeated entries.
     */
    public void selectAllItemIds() {
        List<ClassBrandAlbumBean> data = getDatas();
        selectItemIds.clear();
        for (int i = 0; i < data.size(); i++) {
            selectItemIds.add(data.get(i).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds every visible row so convert shows or hides the overlay. The current selection is
     * kept in either case.
     */
    public void setBatch(boolean isBatch) {
        this.isBatch = isBatch;
        notifyDataSetChanged();
    }

    /**
     * Action views forward their own id and the row position to mCallBack, and do nothing when it
     * is null. Thumbnail views map to a slot index from 0 to 8 in layout order, which
     * setImageClick turns into a photo index.
     */
    @Override
    public void onItemClick(int rId, ClassBrandAlbumBean data, int position) {
        //用来判断是不是点击了九宫图 是的话需要额外处理
        int imageIndex = -1;

        switch (rId) {
            case R.id.tv_refuse:

                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_refuse, position);
                }
                break;
            case R.id.tv_agree:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_agree, position);
                }
                break;
            case R.id.delete_linear:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.delete_linear, position);
                }
                break;
            case R.id.praise_linear:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.praise_linear, position);
                }
                break;
            case R.id.show_one_image:
                //方便后面统一处理事件
                imageIndex = 0;
                break;
            case R.id.show_two_image:
                imageIndex = 1;
                break;
            case R.id.show_three_image:
                imageIndex = 2;
                break;
            case R.id.show_four_image:
                imageIndex = 3;
                break;
            case R.id.show_five_image:
                imageIndex = 4;
                break;
            case R.id.show_sex_image:
                imageIndex = 5;
                break;
            case R.id.show_seven_image:
                imageIndex = 6;
                break;
            case R.id.show_eight_image:
                imageIndex = 7;
                break;
            case R.id.show_nine_image:
                imageIndex = 8;
                break;
        }

        //特殊处理点击多宫图片的点击事件
        if (imageIndex > -1) {
            // The pager receives the full-size list built from the larger suffix, not the
            // thumbnail list used for the grid.
            setImageClick(imageIndex, Util.getImageOriginalList(data.getPhotourl(),
                    "@900w_506h_0e_100sh.jpg"));
        }
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Splits the photo URL string on ";" and drops entries that are exactly "null". Example:
     * "a.jpg;null;b.jpg" gives [a.jpg, b.jpg]. A null string, or one of five characters or fewer,
     * returns null rather than an empty list.
     */
    private ArrayList<String> getPhotourlList(ClassBrandAlbumBean item) {
        String imagePaths = item.getPhotourl();
        ArrayList<String> imagePathsList = null;
        if (imagePaths != null && imagePaths.length() > 5) {
            imagePathsList = new ArrayList<>();
            String[] imagePathArray = imagePaths.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    // 把这个图片加入到展示图片中
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }

    /**
     * Opens ImagePagerActivity at the tapped photo, with taps less than 1000 ms apart ignored.
     * Example: taps at 5000 and 5600 ms open once, and a tap at 6100 ms opens again. The timestamp
     * is updated even when the list is empty.
     */
    private void setImageClick(int index, List<String> takePhotoList) {
        long tempTime = System.currentTimeMillis(); //用来改善由于快速点击引发的多次跳转
        if (tempTime - currentClickTime > 1000) {
            currentClickTime = tempTime;
            if (takePhotoList != null && takePhotoList.size() > 0) {

                // The four-picture grid leaves slot 2 empty, so slots 3 and 4 show photos 2 and 3.
                // Example: tapping show_five_image gives index 4 and opens photo 3.
                int tempIndex = index;
                // 只有4张图时第一行第三个位置被隐藏，后面位置的下标需要减一
                if (takePhotoList.size() == 4 && index > 2) {
                    tempIndex = index - 1;
                }
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                // The cast requires Util.getImageOriginalList to return an ArrayList; any other
                // List type throws ClassCastException here.
                intent.putExtra("image_urls", (ArrayList<String>) takePhotoList);
                intent.putExtra("image_index", tempIndex);
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * Chooses the grid shape from the thumbnail count. Counts above nine match no branch, so the
     * grid keeps whatever visibility and images the recycled row had.
     */
    private void showImageviewLayout(List<String> thumbnailList, ViewHolder helper) {
        // With no pictures, all three grid rows are hidden.
        if (thumbnailList == null || thumbnailList.size() == 0) {
            helper.getView(R.id.show_one_image_linear).setVisibility(View.GONE);
            helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
            helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
        } else {
            int picSize = thumbnailList.size();
            if (picSize == 1) {
                showOneLineOnePic(thumbnailList, helper);
            } else if (picSize <= 3) {
                showOneLinePic(thumbnailList, helper);
            } else if (picSize == 4) {
                showTwoLineFourPic(thumbnailList, helper);
            } else if (picSize <= 6) {
                showTwoLinePic(thumbnailList, helper);
            } else if (picSize <= 9) {
                showThreeLinePic(thumbnailList, helper);
            }
        }
    }

    //单张图片
    private void showOneLineOnePic(List<String> thumbnailList, ViewHolder helper) {
        oneLineOnPicVisible(helper);
        twoLinePicGone(helper);
        threeLinePicGone(helper);
        String imagePath = thumbnailList.get(0);
        setShowOneLineOnePicLayoutParams(helper);
        if (imagePath != null) {
            helper.setImageByUrl2(R.id.show_one_image, imagePath);
        } else {
            helper.setImageResource(R.id.show_one_image, R.drawable.img_loading_bg);
        }
    }

    private void setShowOneLineOnePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
        // The single picture spans nearly the full screen width and is two cells tall. Example:
        // screen 1080 px with dip2px(17) = 51 gives 1029 × 660 for a 330 px cell.
        lp.width = Util.screenWidth - Util.dip2px(mContext, 17);
        lp.height = imageThreeOfLineWidth * 2;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
    }

    //一行显示2~3张图
    private void showOneLinePic(List<String> thumbnailList, ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicGone(helper);
        threeLinePicGone(helper);
        setShowOneLinePicLayoutParams(helper, thumbnailList.size());
        if (thumbnailList.size() == 2) {
            imageLoader.displayImage(thumbnailList.get(0), (ImageView) helper.getView(R.id.show_one_image), options);
            imageLoader.displayImage(thumbnailList.get(1), (ImageView) helper.getView(R.id.show_two_image), options);
            helper.getView(R.id.show_three_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 3) {
            imageLoader.displayImage(thumbnailList.get(0), (ImageView) helper.getView(R.id.show_one_image), options);
            imageLoader.displayImage(thumbnailList.get(1), (ImageView) helper.getView(R.id.show_two_image), options);
            imageLoader.displayImage(thumbnailList.get(2), (ImageView) helper.getView(R.id.show_three_image), options);
        }
    }

    /**
     * Sizes are reset on every bind because a recycled row may carry sizes from another layout.
     * Two pictures use 1.54 cells each, truncated: a 330 px cell gives 508 px.
     */
    private void setShowOneLinePicLayoutParams(ViewHolder helper, int size) {
        if (size == 2) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
            lp.width = (int) (imageThreeOfLineWidth * 1.54);
            lp.height = (int) (imageThreeOfLineWidth * 1.54);
            helper.getView(R.id.show_one_image).setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image).getLayoutParams();
            lp1.width = (int) (imageThreeOfLineWidth * 1.54);
            lp1.height = (int) (imageThreeOfLineWidth * 1.54);
            helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        } else if (size == 3) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
            lp.width = imageThreeOfLineWidth;
            lp.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_one_image).setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image).getLayoutParams();
            lp1.width = imageThreeOfLineWidth;
            lp1.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_two_image).setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image).getLayoutParams();
            lp2.width = imageThreeOfLineWidth;
            lp2.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_three_image).setLayoutParams(lp2);
        }
    }

    //两行显示5~6张图
    private void showTwoLinePic(List<String> thumbnailList, ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicGone(helper);
        setshowTwoLinePicLayoutParams(helper);
        imageLoader.displayImage(thumbnailList.get(0), (ImageView) helper.getView(R.id.show_one_image), options);
        imageLoader.displayImage(thumbnailList.get(1), (ImageView) helper.getView(R.id.show_two_image), options);
        imageLoader.displayImage(thumbnailList.get(2), (ImageView) helper.getView(R.id.show_three_image), options);
        imageLoader.displayImage(thumbnailList.get(3), (ImageView) helper.getView(R.id.show_four_image), options);
        imageLoader.displayImage(thumbnailList.get(4), (ImageView) helper.getView(R.id.show_five_image), options);
        if (thumbnailList.size() == 5) {
            helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 6) {
            imageLoader.displayImage(thumbnailList.get(5), (ImageView) helper.getView(R.id.show_sex_image), options);
        }

    }

    /**
     * All six slots of the first two rows are reset to one square cell.
     */
    private void setshowTwoLinePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image).getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image).getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_three_image).setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image).getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image).getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image).getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_sex_image).setLayoutParams(lp5);

    }

    //两行显示4张图
    private void showTwoLineFourPic(List<String> thumbnailList, ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicGone(helper);
        setshowTwoLineFourPicLayoutParams(helper);

        imageLoader.displayImage(thumbnailList.get(0), (ImageView) helper.getView(R.id.show_one_image), options);
        imageLoader.displayImage(thumbnailList.get(1), (ImageView) helper.getView(R.id.show_two_image), options);
        helper.getView(R.id.show_three_image).setVisibility(View.GONE);
        imageLoader.displayImage(thumbnailList.get(2), (ImageView) helper.getView(R.id.show_four_image), options);
        imageLoader.displayImage(thumbnailList.get(3), (ImageView) helper.getView(R.id.show_five_image), options);
        helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
    }

    /**
     * Only the four used slots are sized; the hidden slots 2 and 5 keep their previous sizes.
     */
    private void setshowTwoLineFourPicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image).getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image).getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image).getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);
    }

    //三行显示7~9张图
    private void showThreeLinePic(List<String> thumbnailList, ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicVisible(helper);
        setshowThreeLinePicLayoutParams(helper);

        imageLoader.displayImage(thumbnailList.get(0), (ImageView) helper.getView(R.id.show_one_image), options);
        imageLoader.displayImage(thumbnailList.get(1), (ImageView) helper.getView(R.id.show_two_image), options);
        imageLoader.displayImage(thumbnailList.get(2), (ImageView) helper.getView(R.id.show_three_image), options);
        imageLoader.displayImage(thumbnailList.get(3), (ImageView) helper.getView(R.id.show_four_image), options);
        imageLoader.displayImage(thumbnailList.get(4), (ImageView) helper.getView(R.id.show_five_image), options);
        imageLoader.displayImage(thumbnailList.get(5), (ImageView) helper.getView(R.id.show_sex_image), options);
        imageLoader.displayImage(thumbnailList.get(6), (ImageView) helper.getView(R.id.show_seven_image), options);
        if (thumbnailList.size() == 7) {
            helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
            helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 8) {
            imageLoader.displayImage(thumbnailList.get(7), (ImageView) helper.getView(R.id.show_eight_image), options);
            helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 9) {
            imageLoader.displayImage(thumbnailList.get(7), (ImageView) helper.getView(R.id.show_eight_image), options);
            imageLoader.displayImage(thumbnailList.get(8), (ImageView) helper.getView(R.id.show_nine_image), options);
        }
    }

    /**
     * All nine slots are reset to one square cell, undoing any larger size left by a one- or
     * two-picture bind.
     */
    private void setshowThreeLinePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image).getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image).getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_three_image).setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image).getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image).getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image).getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_sex_image).setLayoutParams(lp5);
        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) helper.getView(R.id.show_seven_image).getLayoutParams();
        lp6.width = imageThreeOfLineWidth;
        lp6.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_seven_image).setLayoutParams(lp6);
        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) helper.getView(R.id.show_eight_image).getLayoutParams();
        lp7.width = imageThreeOfLineWidth;
        lp7.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_eight_image).setLayoutParams(lp7);
        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) helper.getView(R.id.show_nine_image).getLayoutParams();
        lp8.width = imageThreeOfLineWidth;
        lp8.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_nine_image).setLayoutParams(lp8);

    }

    /**
     * Each of the six row helpers sets the row container and all of its slots. The per-count hides
     * in the grid methods must therefore run after these calls.
     */
    private void oneLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_two_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_three_image).setVisibility(View.VISIBLE);
    }

    /**
     * Shows row one with only its first slot, for the single-picture layout.
     */
    private void oneLineOnPicVisible(ViewHolder helper) {
        helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_two_image).setVisibility(View.GONE);
        helper.getView(R.id.show_three_image).setVisibility(View.GONE);
    }

    /**
     * Shows row two and its three slots.
     */
    private void twoLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_two_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_four_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_five_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_sex_image).setVisibility(View.VISIBLE);
    }

    /**
     * Hides row two and its three slots.
     */
    private void twoLinePicGone(ViewHolder helper) {
        helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
        helper.getView(R.id.show_four_image).setVisibility(View.GONE);
        helper.getView(R.id.show_five_image).setVisibility(View.GONE);
        helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
    }

    /**
     * Shows row three and its three slots.
     */
    private void threeLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_three_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_seven_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_eight_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_nine_image).setVisibility(View.VISIBLE);
    }

    /**
     * Hides row three and its three slots.
     */
    private void threeLinePicGone(ViewHolder helper) {
        helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
        helper.getView(R.id.show_seven_image).setVisibility(View.GONE);
        helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
        helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
    }
}
