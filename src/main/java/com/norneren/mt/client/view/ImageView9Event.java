/*
 * Fills a nine-slot image grid inside a given view from one thumbnail string, and opens a
 * full-screen pager when a slot is tapped. The constructor turns the string into a list of
 * thumbnail URLs and fixes one square cell size from the screen width. init9ImageView then picks
 * one of five layouts by count (1, 2–3, 4, 5–6, 7–9); each layout sets the visibility of all three
 * rows, sizes the cells and hands the URLs to the shared ImageLoader. Every slot gets this object
 * as its click listener and the raw thumbnail string as its tag. A tap rebuilds the full-size list
 * from that tag and starts the pager at the tapped position, and taps within one second of the
 * last accepted tap are dropped.
 */
package com.norneren.mt.client.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片显示
 * 支持1~9张图片，1张展示大图，2~3展示一行，4展示两行（2*2），5~6展示两行，7~9张展示三行
 */
public class ImageView9Event implements View.OnClickListener {


    /**
     * Side of one square cell in pixels, computed once in the constructor. Every sizing method
     * reads it, so a later change to the screen width does not reach this instance.
     */
    private int imageThreeOfLineWidth = 0;// 一行三张时每张图片的宽度

    /**
     * Time in milliseconds of the last accepted tap, shared by all nine slots of this instance. It
     * starts at 0, so the first tap always passes the one-second check.
     */
    private long currentClickTime = 0;// 点击的时间

    private Context context;
    /**
     * Thumbnail URLs for the grid, built in the constructor. Their count alone chooses the layout.
     */
    private List<String> urls;
    /**
     * The unparsed thumbnail string. It is stored as the tag of every slot so that onClick can
     * derive the full-size list from it.
     */
    private String url;

    /**
     * Root view that holds the three row containers and the nine ImageViews looked up by id.
     */
    private View groupView;

    private DisplayImageOptions options;//imageLoader初始化参数

    public ImageView9Event(Context mContext, View groupView, String thumbnail) {
        context = mContext;
        // The slot count of the grid comes from the size of this list, so whatever Util.getUrls
        // yields for the string decides the layout.
        urls = Util.getUrls(thumbnail, "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
        this.url = thumbnail;
        this.groupView = groupView;
        // Three cells share the screen width minus 30dp. For example, a 1080px screen at density 3
        // gives 30dp = 90px, and (1080 - 90) / 3 = 330px per cell, with integer division dropping
        // any remainder.
        imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(mContext, 30.0F)) / 3;//计算图片的宽度
        options = Util.getListviewDisplayImageOptions();//初始化图片的属性，imageLoader加载方式用的
    }

    /**
     * Same as the other constructor, but it also takes an extra right margin in pixels off the
     * available width before splitting it into three cells.
     */
    public ImageView9Event(Context mContext, View groupView, String thumbnail, int adapterMarginRight) {
        context = mContext;
        urls = Util.getUrls(thumbnail, "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
        this.url = thumbnail;
        this.groupView = groupView;
        // For example, with 1080px, a 60px margin and 90px for 30dp: (1080 - 60 - 90) / 3 = 310px
        // per cell.
        imageThreeOfLineWidth = (Util.screenWidth - adapterMarginRight - Util.dip2px(mContext, 30.0F)) / 3;
        options = Util.getListviewDisplayImageOptions();//初始化图片的属性，imageLoader加载方式用的
    }

    /**
     * Entry point after construction. It lays out groupView from the URL list computed in the
     * constructor.
     */
    public void init9ImageView() {
        showImageviewLayout(urls, groupView, url);
    }


    /**
     * With no URLs, all three row containers are hidden. Otherwise every slot is wired for clicks
     * and one layout method is chosen by count. A count above nine matches no branch, so the rows
     * keep whatever visibility and images they had before.
     */
    private void showImageviewLayout(List<String> thumbnailList, View ll_photos, String url) {

        // The empty case hides only the row containers. Listeners and tags from an earlier call
        // stay on the slots.
        if (thumbnailList == null || thumbnailList.size() == 0) {
            ll_photos.findViewById(R.id.show_one_image_linear).setVisibility(View.GONE);
            ll_photos.findViewById(R.id.show_two_image_linear).setVisibility(View.GONE);
            ll_photos.findViewById(R.id.show_three_image_linear).setVisibility(View.GONE);
        } else {
            ImageView show_one_image = (ImageView) ll_photos.findViewById(R.id.show_one_image);
            ImageView show_two_image = (ImageView) ll_photos.findViewById(R.id.show_two_image);
            ImageView show_three_image = (ImageView) ll_photos.findViewById(R.id.show_three_image);
            ImageView show_four_image = (ImageView) ll_photos.findViewById(R.id.show_four_image);
            ImageView show_five_image = (ImageView) ll_photos.findViewById(R.id.show_five_image);
            ImageView show_sex_image = (ImageView) ll_photos.findViewById(R.id.show_sex_image);
            ImageView show_seven_image = (ImageView) ll_photos.findViewById(R.id.show_seven_image);
            ImageView show_eight_image = (ImageView) ll_photos.findViewById(R.id.show_eight_image);
            ImageView show_nine_image = (ImageView) ll_photos.findViewById(R.id.show_nine_image);
            // All nine slots get the listener even when fewer are shown, because hidden slots
            // cannot be tapped and onClick tells them apart by view id.
            show_one_image.setOnClickListener(this);
            show_two_image.setOnClickListener(this);
            show_three_image.setOnClickListener(this);
            show_four_image.setOnClickListener(this);
            show_five_image.setOnClickListener(this);
            show_sex_image.setOnClickListener(this);
            show_seven_image.setOnClickListener(this);
            show_eight_image.setOnClickListener(this);
            show_nine_image.setOnClickListener(this);
            // Each slot carries the same whole string, not its own URL. The position comes from
            // the view id in onClick instead.
            show_one_image.setTag(url);
            show_two_image.setTag(url);
            show_three_image.setTag(url);
            show_four_image.setTag(url);
            show_five_image.setTag(url);
            show_sex_image.setTag(url);
            show_seven_image.setTag(url);
            show_eight_image.setTag(url);
            show_nine_image.setTag(url);

            // Branches are checked in rising order, so each "<=" test only covers the counts left
            // over by the tests before it. For example, 5 fails ==1, <=3 and ==4, then matches
            // <=6.
            int picSize = thumbnailList.size();
            if (picSize == 1) {//展示一张时，展示一行大图
                showOneLineOnePic(thumbnailList, ll_photos);
            } else if (picSize <= 3) {//展示两张或者三张时
                showOneLinePic(thumbnailList, ll_photos);
            } else if (picSize == 4) {//展示4张图片时
                showTwoLineFourPic(thumbnailList, ll_photos);
            } else if (picSize <= 6) {//展示5~6张图片时
                showTwoLinePic(thumbnailList, ll_photos);
            } else if (picSize <= 9) {//超过6张图片时
                showThreeLinePic(thumbnailList, ll_photos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This local list shadows the urls field. The thumbnail list is not what gets passed to
        // the pager.
        ArrayList<String> urls = new ArrayList<String>();
        if (v.getTag() != null) {
            urls = Util.getImageOriginalList((String) v.getTag(), "@70q.jpg");
        }
        // Slot indexes follow grid order, row by row and left to right. In the four-image layout,
        // slots 2 and 5 are hidden, so setImageClick corrects the index there.
        switch (v.getId()) {
            case R.id.show_one_image:
                setImageClick(0, urls);
                break;
            case R.id.show_two_image:
                setImageClick(1, urls);
                break;
            case R.id.show_three_image:
                setImageClick(2, urls);
                break;
            case R.id.show_four_image:
                setImageClick(3, urls);
                break;
            case R.id.show_five_image:
                setImageClick(4, urls);
                break;
            case R.id.show_sex_image:
                setImageClick(5, urls);
                break;
            case R.id.show_seven_image:
                setImageClick(6, urls);
                break;
            case R.id.show_eight_image:
                setImageClick(7, urls);
                break;
            case R.id.show_nine_image:
                setImageClick(8, urls);
                break;
            default:
                break;
        }

    }

    /**
     * 打开图片浏览页面，1秒内的重复点击被忽略
     *
     * @param toIndex 被点击的图片位置
     * @param listUrl 图片地址列表
     */
    private void setImageClick(int toIndex, List<String> listUrl) {
        // The one-second window is inclusive: a tap exactly 1000ms after the last accepted one is
        // still ignored.
        long tempTime = System.currentTimeMillis();
        if ((tempTime - currentClickTime) <= 1000) {// 当点击时间小于1秒时
            return;
        }
        // The time is stored before the list is checked, so a tap with an empty list still starts
        // a new one-second window.
        currentClickTime = tempTime;
        if (listUrl != null && listUrl.size() > 0) {
            // The pager index is the slot index, except in the four-image grid. That correction
            // assumes the full-size list has as many entries as the thumbnail list that chose the
            // layout.
            int tempToIndex = toIndex;
            // 四张图片时第一行第三张隐藏，第二行的位置要前移一位
            if (listUrl.size() == 4 && toIndex >= 3) {
                tempToIndex = toIndex - 1;
            }
            Intent intent = new Intent(context, ImagePagerActivity.class);

            // The cast holds because onClick always passes an ArrayList. Intent needs the
            // ArrayList type to store a string list extra.
            intent.putExtra("image_urls", (ArrayList<String>) listUrl);
            // Index into image_urls of the image the pager should show first.
            intent.putExtra("image_index", tempToIndex);
            context.startActivity(intent);
        }
    }

    /*
     * 展示一行一张图片
     */
    private void showOneLineOnePic(List<String> thumbnailList, View helperActivity) {
        // All three row methods run on every layout because groupView keeps its visibility from
        // any earlier call. Skipping one would leave stale rows showing.
        oneLineOnPicVisible(helperActivity);
        twoLinePicGone(helperActivity);
        threeLinePicGone(helperActivity);
        // Only this single-image path checks the URL for null, showing a placeholder drawable
        // instead of loading.
        String imagePath = thumbnailList.get(0);
        // The size is set before loading, so the loader sees the final view dimensions.
        setShowOneLineOnePicLayoutParams(helperActivity);
        ImageView imageView = (ImageView) helperActivity.findViewById(R.id.show_one_image);
        if (imagePath != null) {


            ImageLoader.getInstance().displayImage(imagePath, imageView, options); //使用ImageLoader.getInstance().displayImage()来加载并显示图片

        } else {
            imageView.setImageResource(R.drawable.img_loading_bg);
        }
    }

    /*
     * 设置图片的高度
     */
    private void setShowOneLineOnePicLayoutParams(View helperActivity) {
        // The cast requires the slot's parent to be a LinearLayout, or it throws
        // ClassCastException. The params object is changed in place and then set again so the view
        // lays out anew.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helperActivity.findViewById(R.id.show_one_image).getLayoutParams();
        // The single image spans the whole row. Other layouts call setLayoutParams, which puts a
        // fixed width back on this slot.
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;//填充父控件
        // The height is twice one cell, for example 2 × 330 = 660px, so the full-width image is
        // shown as a wide banner.
        lp.height = imageThreeOfLineWidth * 2;
        helperActivity.findViewById(R.id.show_one_image).setLayoutParams(lp);
    }

    /*
     * 第一行展示两张或三张图片
     */
    private void showOneLinePic(List<String> thumbnailList, View helperActivity) {
        // oneLinePicVisible shows all three first-row slots. The two-image case then hides the
        // third slot again.
        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);
        oneLinePicVisible(helperActivity);//显示第一行
        twoLinePicGone(helperActivity);//隐藏第二行
        threeLinePicGone(helperActivity);//隐藏第三行

        setShowOneLinePicLayoutParams(helperActivity, thumbnailList.size());//设置图片的高度
        // Counts other than 2 or 3 load nothing here. showImageviewLayout only routes these two
        // counts to this method.
        if (thumbnailList.size() == 2) {//展示两张图片
            ImageLoader.getInstance().displayImage(thumbnailList.get(0), show_one_image, options);
            ImageLoader.getInstance().displayImage(thumbnailList.get(1), show_two_image, options);
            helperActivity.findViewById(R.id.show_three_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 3) {//展示三张图片
            ImageLoader.getInstance().displayImage(thumbnailList.get(0), show_one_image, options);
            ImageLoader.getInstance().displayImage(thumbnailList.get(1), show_two_image, options);
            ImageLoader.getInstance().displayImage(thumbnailList.get(2), show_three_image, options);
        }
    }


    /*
     * 展示一行两张或三张图片时，两张按照1.54倍的宽度，三张均分
     */
    private void setShowOneLinePicLayoutParams(View helperActivity, int picSize) {
        // Only the first-row slots are resized. The other rows are hidden by the caller, so their
        // sizes do not matter here.
        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张

        if (picSize == 2) {//两张图片时
            // Two images get 1.54 cells each, cast down to int. For example, 330 × 1.54 = 508.2
            // becomes 508px, so two of them fill about the width of three 330px cells.
            setLayoutParams(show_one_image, (int) (imageThreeOfLineWidth * 1.54));
            setLayoutParams(show_two_image, (int) (imageThreeOfLineWidth * 1.54));
        } else if (picSize == 3) {//三张图片时
            // Three images take one square cell each, the same size used in the multi-row layouts.
            setLayoutParams(show_one_image, imageThreeOfLineWidth);
            setLayoutParams(show_two_image, imageThreeOfLineWidth);
            setLayoutParams(show_three_image, imageThreeOfLineWidth);
        }
    }


    /*
     * 展示两行五张或六张图片
     */
    private void showTwoLinePic(List<String> thumbnailList, View helperActivity) {

        // Covers five or six images. The first five are always loaded, and the sixth slot is
        // loaded or hidden by count.
        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张
        ImageView show_four_image = (ImageView) helperActivity.findViewById(R.id.show_four_image);//第二行第一张
        ImageView show_five_image = (ImageView) helperActivity.findViewById(R.id.show_five_image);//第二行第二张
        ImageView show_sex_image = (ImageView) helperActivity.findViewById(R.id.show_sex_image);//第二行第三张
        oneLinePicVisible(helperActivity);//显示第一行
        twoLinePicVisible(helperActivity);//显示第二行
        threeLinePicGone(helperActivity);//隐藏第三行
        // Sizing runs after visibility is set and before the images load, as in the other layouts.
        setshowTwoLinePicLayoutParams(helperActivity);//设置图片高度
        ImageLoader.getInstance().displayImage(thumbnailList.get(0), show_one_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(1), show_two_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(2), show_three_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(3), show_four_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(4), show_five_image, options);

        if (thumbnailList.size() == 5) {
            // With five images, the sixth slot is hidden and the second row shows two cells.
            show_sex_image.setVisibility(View.GONE);
        } else if (thumbnailList.size() == 6) {
            ImageLoader.getInstance().displayImage(thumbnailList.get(5), show_sex_image, options);
        }
    }

    /**
     * All six slots of the first two rows become square cells of the same size. Setting a size on
     * a slot that is later hidden has no visible effect.
     */
    private void setshowTwoLinePicLayoutParams(View helperActivity) {

        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张
        ImageView show_four_image = (ImageView) helperActivity.findViewById(R.id.show_four_image);//第二行第一张
        ImageView show_five_image = (ImageView) helperActivity.findViewById(R.id.show_five_image);//第二行第二张
        ImageView show_sex_image = (ImageView) helperActivity.findViewById(R.id.show_sex_image);//第二行第三张

        setLayoutParams(show_one_image, imageThreeOfLineWidth);
        setLayoutParams(show_two_image, imageThreeOfLineWidth);
        setLayoutParams(show_three_image, imageThreeOfLineWidth);
        setLayoutParams(show_four_image, imageThreeOfLineWidth);
        setLayoutParams(show_five_image, imageThreeOfLineWidth);
        setLayoutParams(show_sex_image, imageThreeOfLineWidth);
    }


    /*
     * 展示两行四张图片的样式，其中第一行展示两张，第二行展示两张，其图片样式按照2*2的比例
     */
    private void showTwoLineFourPic(List<String> thumbnailList, View helperActivity) {
        // Lays out four images as 2×2 by leaving the third slot of each row empty. Image 0 goes to
        // slot 0, image 1 to slot 1, image 2 to slot 3 and image 3 to slot 4.
        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张
        ImageView show_four_image = (ImageView) helperActivity.findViewById(R.id.show_four_image);//第二行第一张
        ImageView show_five_image = (ImageView) helperActivity.findViewById(R.id.show_five_image);//第二行第二张
        ImageView show_sex_image = (ImageView) helperActivity.findViewById(R.id.show_sex_image);//第二行第三张
        oneLinePicVisible(helperActivity);//显示第一行
        twoLinePicVisible(helperActivity);//显示第二行
        threeLinePicGone(helperActivity);//隐藏第三行
        setshowTwoLineFourPicLayoutParams(helperActivity);//按照2*2设置图片的高度
        ImageLoader.getInstance().displayImage(thumbnailList.get(0), show_one_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(1), show_two_image, options);
        // Hiding the third slot after oneLinePicVisible made it visible is what keeps the top row
        // to two cells.
        show_three_image.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(thumbnailList.get(2), show_four_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(3), show_five_image, options);
        // Likewise, the sixth slot is hidden so the second row also holds only two cells.
        show_sex_image.setVisibility(View.GONE);
    }

    /**
     * Only the four slots that are shown get sized. The two hidden slots keep whatever size an
     * earlier layout gave them.
     */
    private void setshowTwoLineFourPicLayoutParams(View helperActivity) {

        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张
        ImageView show_four_image = (ImageView) helperActivity.findViewById(R.id.show_four_image);//第二行第一张
        ImageView show_five_image = (ImageView) helperActivity.findViewById(R.id.show_five_image);//第二行第二张
        ImageView show_sex_image = (ImageView) helperActivity.findViewById(R.id.show_sex_image);//第二行第三张

        setLayoutParams(show_one_image, imageThreeOfLineWidth);
        setLayoutParams(show_two_image, imageThreeOfLineWidth);
        setLayoutParams(show_four_image, imageThreeOfLineWidth);
        setLayoutParams(show_five_image, imageThreeOfLineWidth);
    }


    /*
     * 展示三行图片，其中1~3展示第一行，按照照1：1比例，4~6展示第二行，最后3展示第三行，均分等分比例
     */
    private void showThreeLinePic(List<String> thumbnailList, View helperActivity) {

        // Covers seven to nine images. The first seven are always loaded, and slots 8 and 9 are
        // filled or hidden by count.
        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张
        ImageView show_four_image = (ImageView) helperActivity.findViewById(R.id.show_four_image);//第二行第一张
        ImageView show_five_image = (ImageView) helperActivity.findViewById(R.id.show_five_image);//第二行第二张
        ImageView show_sex_image = (ImageView) helperActivity.findViewById(R.id.show_sex_image);//第二行第三张

        ImageView show_seven_image = (ImageView) helperActivity.findViewById(R.id.show_seven_image);//第三行第一张
        ImageView show_eight_image = (ImageView) helperActivity.findViewById(R.id.show_eight_image);//第三行第二张
        ImageView show_nine_image = (ImageView) helperActivity.findViewById(R.id.show_nine_image);//第三行第三张
        oneLinePicVisible(helperActivity); //显示第一行
        twoLinePicVisible(helperActivity);//显示第二行
        threeLinePicVisible(helperActivity);//显示第三行
        setshowThreeLinePicLayoutParams(helperActivity);//设置均分等分的宽度
        ImageLoader.getInstance().displayImage(thumbnailList.get(0), show_one_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(1), show_two_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(2), show_three_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(3), show_four_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(4), show_five_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(5), show_sex_image, options);
        ImageLoader.getInstance().displayImage(thumbnailList.get(6), show_seven_image, options);
        // Seven images leave one cell in the third row, and eight leave two. Both extra slots were
        // just made visible by threeLinePicVisible, so each one has to be hidden again explicitly.
        if (thumbnailList.size() == 7) {
            show_eight_image.setVisibility(View.GONE);
            show_nine_image.setVisibility(View.GONE);
        } else if (thumbnailList.size() == 8) {
            ImageLoader.getInstance().displayImage(thumbnailList.get(7), show_eight_image, options);
            show_nine_image.setVisibility(View.GONE);
        } else if (thumbnailList.size() == 9) {
            ImageLoader.getInstance().displayImage(thumbnailList.get(7), show_eight_image, options);
            ImageLoader.getInstance().displayImage(thumbnailList.get(8), show_nine_image, options);
        }
    }


    /**
     * All nine slots become equal squares, giving the full 3×3 grid.
     */
    private void setshowThreeLinePicLayoutParams(View helperActivity) {
        ImageView show_one_image = (ImageView) helperActivity.findViewById(R.id.show_one_image);//第一行第一张
        ImageView show_two_image = (ImageView) helperActivity.findViewById(R.id.show_two_image);//第一行第二张
        ImageView show_three_image = (ImageView) helperActivity.findViewById(R.id.show_three_image);//第一行第三张
        ImageView show_four_image = (ImageView) helperActivity.findViewById(R.id.show_four_image);//第二行第一张
        ImageView show_five_image = (ImageView) helperActivity.findViewById(R.id.show_five_image);//第二行第二张
        ImageView show_sex_image = (ImageView) helperActivity.findViewById(R.id.show_sex_image);//第二行第三张

        ImageView show_seven_image = (ImageView) helperActivity.findViewById(R.id.show_seven_image);//第三行第一张
        ImageView show_eight_image = (ImageView) helperActivity.findViewById(R.id.show_eight_image);//第三行第二张
        ImageView show_nine_image = (ImageView) helperActivity.findViewById(R.id.show_nine_image);//第三行第三张

        setLayoutParams(show_one_image, imageThreeOfLineWidth);
        setLayoutParams(show_two_image, imageThreeOfLineWidth);
        setLayoutParams(show_three_image, imageThreeOfLineWidth);
        setLayoutParams(show_four_image, imageThreeOfLineWidth);
        setLayoutParams(show_five_image, imageThreeOfLineWidth);
        setLayoutParams(show_sex_image, imageThreeOfLineWidth);
        setLayoutParams(show_seven_image, imageThreeOfLineWidth);
        setLayoutParams(show_eight_image, imageThreeOfLineWidth);
        setLayoutParams(show_nine_image, imageThreeOfLineWidth);
    }


    /*
     * 控制第一行中的图片的显示
     */
    private void oneLinePicVisible(View helperActivity) {
        // Shows the first row container and all three of its slots. Callers that need fewer slots
        // hide them afterwards.
        helperActivity.findViewById(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_one_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_two_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_three_image).setVisibility(View.VISIBLE);
    }

    /**
     * First-row variant for the single-image layout: the container and slot 0 are shown, slots 1
     * and 2 are hidden.
     */
    private void oneLineOnPicVisible(View helperActivity) {
        helperActivity.findViewById(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_one_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_two_image).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_three_image).setVisibility(View.GONE);
    }


    /*
     * 控制第二行中的图片的显示
     */
    private void twoLinePicVisible(View helperActivity) {
        // Shows the second row container and its three slots. Callers hide any slot that has no
        // image.
        helperActivity.findViewById(R.id.show_two_image_linear).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_four_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_five_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_sex_image).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the container as well as each slot, so nothing of the second row is left visible from
     * an earlier layout.
     */
    private void twoLinePicGone(View helperActivity) {
        helperActivity.findViewById(R.id.show_two_image_linear).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_four_image).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_five_image).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_sex_image).setVisibility(View.GONE);
    }


    /*
     * 控制第三行中的图片的显示
     */
    private void threeLinePicVisible(View helperActivity) {
        // Shows the third row container and its three slots. showThreeLinePic hides the slots that
        // are not used.
        helperActivity.findViewById(R.id.show_three_image_linear).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_seven_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_eight_image).setVisibility(View.VISIBLE);
        helperActivity.findViewById(R.id.show_nine_image).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the third row container and its three slots, for every layout with six or fewer
     * images.
     */
    private void threeLinePicGone(View helperActivity) {
        helperActivity.findViewById(R.id.show_three_image_linear).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_seven_image).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_eight_image).setVisibility(View.GONE);
        helperActivity.findViewById(R.id.show_nine_image).setVisibility(View.GONE);
    }


    /*
     * 设置图片的高度和宽度
     */
    private void setLayoutParams(ImageView imageView, int imageWidth) {
        // Sets a square of side imageWidth by changing the existing params in place. The parent
        // must be a LinearLayout for the cast to succeed, and setting the params again makes the
        // view take the new size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageWidth;
        imageView.setLayoutParams(lp);
    }


}
