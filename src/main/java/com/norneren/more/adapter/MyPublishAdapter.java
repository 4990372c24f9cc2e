/*
 * Binds a list of posts to rows that show a date header, the post text, a grid of up to nine
 * thumbnails, and praise and reply counts, and it handles taps on those rows. The position-aware
 * convert fills each row. It shows the date header by comparing the post's day with the previous
 * item's day, then picks a grid by thumbnail count through showImageviewLayout. Each show method
 * first toggles row visibility, then sizes the cells from imageThreeOfLineWidth, then loads
 * images. onItemClick routes taps: delete goes to the callback, praise posts a request and on
 * success updates mDatas and redraws, and image taps open a pager.
 */
package com.norneren.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.more.bean.CircleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishAdapter extends CommonAdapter<CircleBean>{

    /**
     * Time of the last image tap that opened the pager, in epoch milliseconds. A single field
     * serves every row, so the one-second debounce in setImageClick spans the whole list, not each
     * item.
     */
    private long currentClickTime=0;
    /**
     * Side length in pixels of one square cell in a three-column grid. Every grid size is a
     * multiple of it: one cell, 1.5 cells or a full three-cell row.
     */
    private int imageThreeOfLineWidth = 0;// 三张图的情况
    /**
     * Shared display options and image loader used by every grid cell except the single-image
     * case.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MyPublishAdapter(Context context, List<CircleBean> mDatas,
                            int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        options= Util.getListviewDisplayImageOptions();
        imageLoader=ImageLoader.getInstance();
        // Screen width minus 30 dp of margin, split into three. For example, if screenWidth is
        // 1080 and dip2px returns 90, the cell is (1080 - 90) / 3 = 330 pixels.
        imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 30)) / 3;
    }

    /**
     * Left empty: all binding happens in the overload below, because the date header needs the row
     * position to look at the previous item.
     */
    @Override
    public void convert(ViewHolder helper, CircleBean item) {
    }

    @Override
    public void convert(ViewHolder helper, CircleBean item, final int postion) {
        // Thumbnail URLs built from the item's files with two size suffixes. A null or empty
        // result selects the text-only layout further down.
        ArrayList<String> path = Util.getUrls(item.getFiles(),"@300w_300h_0e_100sh.jpg",
                "@900w_506h_0e_100sh.jpg");

        String praisecount;
        String replytotal;
        // Only the exact string "0" is replaced by the localized praise label, so a zero count
        // reads as an action word instead of a number. Any other value, including an empty string,
        // is shown as it is.
        if ("0".equals(item.getPraisecount())) {
            praisecount = mContext.getResources().getString(R.string.praise);
        } else {
            praisecount = item.getPraisecount();
        }
        if ("0".equals(item.getReplytotal())) {
            replytotal = mContext.getResources().getString(R.string.comment);
        } else {
            replytotal = item.getReplytotal();
        }
        helper.setText(R.id.tv_activity_praise, praisecount);
        helper.setText(R.id.tv_activity_reply, replytotal);

        // The full timestamp feeds the displayed date. The day-only form is compared with the
        // previous row to decide whether a new day starts here.
        String date = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss");
        String date_before = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd");
        // Row 0 always shows the header. Later rows show it only when their day differs from the
        // item just above, so consecutive posts from one day share a single header. Both branches
        // set the visibility explicitly, because a recycled row may still carry the other state.
        if (postion != 0) {
            String date_later = Util.strToDate(0, mDatas.get(postion - 1).getOpertime(), "yyyy-MM-dd");
            if(date_later.equals(date_before)){
                helper.getView(R.id.ly_top_life).setVisibility(View.GONE);
            }else{
                helper.getView(R.id.ly_top_life).setVisibility(View.VISIBLE);
            }
        }else{
            helper.getView(R.id.ly_top_life).setVisibility(View.VISIBLE);
        }
        // Splitting on "-" gives three parts only for a string with exactly two dashes, such as
        // the yyyy-MM-dd HH:mm:ss pattern. The third part then holds the day plus the time, so the
        // text becomes dd HH:mm:ss/MM/yyyy. If the split gives a different count, the date view is
        // not touched and keeps any earlier text.
        String[] dateStr = date.split("-");
        if(dateStr.length == 3) {
            String formatDate = dateStr[2]+"/"+dateStr[1]+"/"+dateStr[0];
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(formatDate);
            // Styles characters 0 to 2 only, which is the two-digit day at the front of the
            // rebuilt string. INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start
            // but not at its end.
            spanBuilder.setSpan(new TextAppearanceSpan(mContext,R.style.style1),0,2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) helper.getView(R.id.tv_opertime)).setText(spanBuilder);
        }
        // Registers each tappable view so that taps reach onItemClick with that view's id. All
        // nine grid cells are registered even when fewer images are shown.
        helper.setViewClickable(R.id.iv_activity_delete);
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

        // A post with images uses the image block and hides the text-only view. A post without
        // images does the reverse.
        if (path != null && path.size() != 0) {
            helper.getView(R.id.ly_activity).setVisibility(View.VISIBLE);
            helper.getView(R.id.ly_life_only_text).setVisibility(View.GONE);

            // The URLs are rebuilt here with the same suffixes as path rather than reusing it, so
            // both lists come from the same inputs.
            showImageviewLayout(Util.getUrls(item.getFiles(), "@300w_300h_0e_100sh.jpg",
                    "@900w_506h_0e_100sh.jpg"),helper);
            helper.setText(R.id.tv_life_content, item.getContent());

            // Spaces are stripped before the emptiness check, so a caption of only spaces counts
            // as empty. The text-only branch below checks the raw content without stripping.
            final String content = item.getContent().replace(" ", "");
            if (TextUtils.isEmpty(content)) {
                helper.setGone(R.id.tv_life_content,false);
            } else {
                helper.setVisibility(R.id.tv_life_content,true);
            }
        }else{
            helper.getView(R.id.ly_activity).setVisibility(View.GONE);
            helper.getView(R.id.ly_life_only_text).setVisibility(View.VISIBLE);

            // With no images, the content text is set directly on the text-only view, and its
            // visibility depends on whether that content is empty.
            helper.setText(R.id.ly_life_only_text, item.getContent());
            if (TextUtils.isEmpty(item.getContent())) {
                helper.setGone(R.id.ly_life_only_text, false);
            } else {
                helper.setVisibility(R.id.ly_life_only_text, true);
            }
        }
        // equals is called on the praise state itself, so it must not be null. Only "1" selects
        // the highlighted icon and red count color. Any other value shows the plain icon in gray.
        if(item.getPraisestate().equals("1")) {
            helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise_h);
            ((TextView)helper.getView(R.id.tv_activity_praise)).setTextColor(mContext.getResources().getColor(R.color.red_light));

        }else{
            helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise);
            ((TextView)helper.getView(R.id.tv_activity_praise)).setTextColor(mContext.getResources().getColor(R.color.common_gray_title));
        }
    }

    /**
     * 显示九宫格
     * @param thumbnailList
     */
    private void showImageviewLayout(List<String> thumbnailList,ViewHolder helper) {
        // With no thumbnails, all three grid row containers are hidden. With more than nine, no
        // branch matches and the grid keeps whatever visibility and images a previous bind left on
        // the recycled row.
        if (thumbnailList == null || thumbnailList.size() == 0) {
            helper.getView(R.id.show_one_image_linear).setVisibility(View.GONE);
            helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
            helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
        } else {
            int picSize = thumbnailList.size();
            // Layouts by count: 1 is one large image, 2 or 3 fill one row, 4 forms a 2x2 grid, 5
            // or 6 use two rows of three, and 7 to 9 use three rows.
            if (picSize == 1) {
                showOneLineOnePic(thumbnailList,helper);
            } else if (picSize <= 3) {
                showOneLinePic(thumbnailList,helper);
            } else if (picSize == 4) {
                showTwoLineFourPic(thumbnailList,helper);
            } else if (picSize <= 6) {
                showTwoLinePic(thumbnailList,helper);
            } else if (picSize <= 9) {
                showThreeLinePic(thumbnailList,helper);
            }
        }
    }

    @Override
    public void onItemClick(int rId, final CircleBean data, final int position) {
        // Dispatches on the id of the tapped view registered in convert. Image cells pass their
        // zero-based grid slot, from 0 for the first cell to 8 for the ninth, together with the
        // full-quality URL list built from the item's files.
        switch (rId){
            case R.id.iv_activity_delete:
                // The delete tap is handed to the callback, if one is set, with the view id and
                // row position. Nothing is removed here.
                if (mCallBack!=null){
                    mCallBack.refresh(R.id.iv_activity_delete,position);
                }
                break;
            case R.id.praise_linear:
                doPraise(data,position);
                break;
            case R.id.show_one_image:
                setImageClick(0,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_two_image:
                setImageClick(1,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_three_image:
                setImageClick(2,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_four_image:
                setImageClick(3,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_five_image:
                setImageClick(4,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_sex_image:
                setImageClick(5,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_seven_image:
                setImageClick(6,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_eight_image:
                setImageClick(7,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            case R.id.show_nine_image:
                setImageClick(8,
                        Util.getImageOriginalList(data.getFiles(), "@70q.jpg"));
                break;
            default:
        }
    }

    /**
     * Sends the praise request for one post. Only the success response changes local state, so the
     * count and icon update after the server answers, not at the moment of the tap.
     */
    private void doPraise(final CircleBean data,final int position){
        JsonRequest doPraiseReq = doPraiseReq(data);
        JSONObject jsonObject = doPraiseReq.getJsonObject();
        // Posted with command code "104", matching the cmd field that doPraiseReq puts into the
        // body.
        MyRequest.requestPost("http://www.server.example/jsonclient",jsonObject, "104", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                try {
                    // Code "0" means the praise was accepted. Code "1011" shows a message and
                    // leaves the item unchanged. Any other code is ignored silently.
                    if (response.getString("code").equals("0")) {
                        // An empty count counts as 0. Integer.valueOf throws for any other
                        // count that is not numeric, which the catch below does not handle.
                        int praise = TextUtils.isEmpty(data.getPraisecount()) ? 0 : Integer.valueOf(data.getPraisecount());
                        // Example: a count of "4" becomes "5", and a count of "" becomes "1". The
                        // new count and state "1" are written into mDatas at the captured
                        // position, and notifyDataSetChanged re-runs convert so the row shows the
                        // red icon and the new number.
                        praise++;
                        mDatas.get(position).setPraisecount(String.valueOf(praise));
                        mDatas.get(position).setPraisestate("1");
                        notifyDataSetChanged();
                    }else if(response.getString("code").equals("1011")){
                        Util.toast(mContext.getResources().getString(R.string.you_had_already_set_top));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Util.toast(mContext.getResources().getString(R.string.error_network_wrong));
            }
        });
    }
    /**
     * Builds the praise request body: command 104 with action "5", the app's cid, a tid of "0",
     * the post id and the current user's name. Each value comes from LemiApp at call time, so the
     * user must already be loaded when praise is tapped.
     */
    private JsonRequest doPraiseReq(CircleBean data){
        JsonRequest request = new JsonRequest();
        request.put("cmd", "104");
        request.put("action", "5");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("tid", "0");
        request.put("id", data.getId());
        request.put("opername", LemiApp.getInstance().getMy().getUserName());
        return request;
    }
    /**
     * Opens the full-screen image pager at the tapped image. Taps within 1000 ms of the last
     * accepted tap are dropped, so a double tap cannot start two pagers. The timestamp is updated
     * before the URL check, so a tap with no URLs still starts a new debounce window.
     */
    private void setImageClick(int position,List<String> urls){
        long tempTime = System.currentTimeMillis();
        if((tempTime - currentClickTime) > 1000){
            currentClickTime = tempTime;
            if (urls != null && urls.size() > 0) {
                // Example: with four images, show_four_image passes 3 and opens index 2, and
                // show_five_image passes 4 and opens index 3, the last of the four URLs. For every
                // other count the slot is used as the index unchanged.
                int index=position;
                // with four images the third view is hidden, so later views shift back by one
                if (urls.size() == 4 && index == 3) {
                    index = 2;
                } else if (urls.size() == 4 && index == 4) {
                    index = 3;
                }
                Intent intent = new Intent(mContext,
                        ImagePagerActivity.class);
                // The list is cast to ArrayList for the extra, so getImageOriginalList must return
                // an ArrayList, or this cast throws ClassCastException.
                intent.putExtra("image_urls",
                        (ArrayList<String>) urls);
                intent.putExtra("image_index", index);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * The single-image layout shows only the first cell and hides the second and third grid rows,
     * then enlarges that cell. A null URL shows the loading placeholder instead of a fetch.
     */
    private void showOneLineOnePic(List<String> thumbnailList, ViewHolder helper) {
        oneLineOnPicVisible(helper);
        twoLinePicGone(helper);
        threeLinePicGone(helper);
        String imagePath = thumbnailList.get(0);
        setShowOneLineOnePicLayoutParams(helper);
        if (imagePath != null) {
            helper.setImageByUrl2(R.id.show_one_image,imagePath);
        } else {
            helper.setImageResource(R.id.show_one_image,R.drawable.img_loading_bg);
        }
    }
    private void setShowOneLineOnePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        // The single image spans the full three-cell width at a 3:2 ratio. With a 330-pixel cell
        // that is 990 by 660 pixels. The cast requires the cell's parent to be a LinearLayout.
        lp.width = imageThreeOfLineWidth * 3;
        lp.height = imageThreeOfLineWidth * 2;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
    }
    /**
     * 显示一行的所有图片
     *
     * @param thumbnailList
     */
    private void showOneLinePic(List<String> thumbnailList,ViewHolder helper) {
        // oneLinePicVisible shows all three first-row cells. For two images the third cell is
        // hidden again after the first two are loaded.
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
     * Two images get cells of 1.5 units each, so together they span the same width as three unit
     * cells. For example, (int) (330 * 1.5) = 495 pixels square. Three images get one unit each.
     * Other sizes leave the layout params unchanged.
     */
    private void setShowOneLinePicLayoutParams(ViewHolder helper, int size) {
        if (size == 2) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                    .getLayoutParams();
            lp.width = (int) (imageThreeOfLineWidth * 1.5);
            lp.height = (int) (imageThreeOfLineWidth * 1.5);
            helper.getView(R.id.show_one_image).setLayoutParams(lp);

            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                    .getLayoutParams();
            lp1.width = (int) (imageThreeOfLineWidth * 1.5);
            lp1.height = (int) (imageThreeOfLineWidth * 1.5);
            helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        } else if (size == 3) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                    .getLayoutParams();
            lp.width = imageThreeOfLineWidth;
            lp.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_one_image).setLayoutParams(lp);

            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                    .getLayoutParams();
            lp1.width = imageThreeOfLineWidth;
            lp1.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_two_image).setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
                    .getLayoutParams();
            lp2.width = imageThreeOfLineWidth;
            lp2.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_three_image).setLayoutParams(lp2);
        }
    }
    /**
     * 显示两行的所有图片
     *
     * @param thumbnailList
     */
    private void showTwoLinePic(List<String> thumbnailList,ViewHolder helper) {
        // Used for five or six images: the first row holds three images and the second row holds
        // two or three. The sixth cell is hidden when there are five, and the third grid row stays
        // hidden.
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicGone(helper);

        setshowTwoLinePicLayoutParams(helper);

        imageLoader.displayImage(thumbnailList.get(0), (ImageView) helper.getView(R.id.show_one_image), options);
        imageLoader.displayImage(thumbnailList.get(1), (ImageView) helper.getView(R.id.show_two_image), options);
        imageLoader.displayImage(thumbnailList.get(2), (ImageView) helper.getView(R.id.show_three_image), options);
        imageLoader.displayImage(thumbnailList.get(3), (ImageView) helper.getView(R.id.show_four_image), options);
        imageLoader.displayImage(thumbnailList.get(4), (ImageView) helper.getView(R.id.show_five_image), options);
        // Indexes 0 to 4 are loaded unconditionally above, so this method needs at least five
        // URLs.
        if (thumbnailList.size() == 5) {
            helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 6) {
            imageLoader.displayImage(thumbnailList.get(5), (ImageView) helper.getView(R.id.show_sex_image), options);
        }
    }
    /**
     * Sets all six cells of the first two rows to square unit cells. This undoes any larger size
     * that an earlier one- or two-image bind left on the first cells of a recycled row.
     */
    private void setshowTwoLinePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                .getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
                .getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_three_image).setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
                .getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
                .getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image)
                .getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_sex_image).setLayoutParams(lp5);
    }
    /**
     * 显示四张图片 第一行显示两张图片 第二行显示两张图片
     *
     * @param thumbnailList
     */
    private void showTwoLineFourPic(List<String> thumbnailList,ViewHolder helper) {
        // Four images form a 2x2 grid. The first row uses cells one and two, and the second row
        // uses cells four and five, while cells three and six are hidden. That gap is why
        // setImageClick remaps slots 3 and 4 back to indexes 2 and 3.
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
     * Only the four cells used by the 2x2 grid are sized. Cells three and six are hidden, so their
     * size does not matter here.
     */
    private void setshowTwoLineFourPicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                .getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
                .getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
                .getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp3);
    }

    /**
     * 显示三行的所有图片
     */
    private void showThreeLinePic(List<String> thumbnailList,ViewHolder helper) {
        // Used for seven to nine images, with all three grid rows visible. Indexes 0 to 6 are
        // loaded unconditionally, then cells eight and nine are filled or hidden depending on the
        // count.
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
     * Sets all nine cells to square unit cells, so an enlarged first cell from an earlier bind of
     * this recycled row does not carry over.
     */
    private void setshowThreeLinePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                .getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
                .getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_three_image).setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
                .getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
                .getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image)
                .getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_sex_image).setLayoutParams(lp5);

        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) helper.getView(R.id.show_seven_image)
                .getLayoutParams();
        lp6.width = imageThreeOfLineWidth;
        lp6.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_seven_image).setLayoutParams(lp6);

        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) helper.getView(R.id.show_eight_image)
                .getLayoutParams();
        lp7.width = imageThreeOfLineWidth;
        lp7.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_eight_image).setLayoutParams(lp7);

        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) helper.getView(R.id.show_nine_image)
                .getLayoutParams();
        lp8.width = imageThreeOfLineWidth;
        lp8.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_nine_image).setLayoutParams(lp8);
    }
    /**
     * Shows the first row container and all three of its cells. Callers that need fewer cells hide
     * the extra ones after this call.
     */
    private void oneLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_two_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_three_image).setVisibility(View.VISIBLE);
    }
    /**
     * Shows the first row with only its first cell, which is used by the single-image layout.
     */
    private void oneLineOnPicVisible(ViewHolder helper) {
        helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_two_image).setVisibility(View.GONE);
        helper.getView(R.id.show_three_image).setVisibility(View.GONE);
    }
    /**
     * Each row has a paired show and hide helper that sets the row container together with its
     * three cells. Every layout calls one helper per row, so no row keeps a stale state from a
     * previous bind.
     */
    private void twoLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_two_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_four_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_five_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_sex_image).setVisibility(View.VISIBLE);
    }
    private void twoLinePicGone(ViewHolder helper) {
        helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
        helper.getView(R.id.show_four_image).setVisibility(View.GONE);
        helper.getView(R.id.show_five_image).setVisibility(View.GONE);
        helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
    }
    private void threeLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_three_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_seven_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_eight_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_nine_image).setVisibility(View.VISIBLE);
    }
    private void threeLinePicGone(ViewHolder helper) {
        helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
        helper.getView(R.id.show_seven_image).setVisibility(View.GONE);
        helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
        helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
    }
}
