/*
 * Builds a paged emoji picker inside the given container. The constructor first sizes the grid
 * from screen density and available width, then splits the emoji list into pages. Each page
 * becomes an EmojiPagerFragment in a ViewPager, with a row of dots tracking the current page. Each
 * page's list is padded with code-0 placeholders. A click on a real emoji inserts its characters
 * through EmojiInputCallback, and a click on the last placeholder slot requests a delete. The
 * callback is read at click time, so setEmojiInputCallback may be called after construction.
 */
package io.rong.app.provider;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.adapter.EmojiFragmentPagerAdapter;
import io.rong.app.fragment.EmojiPagerFragment;
import io.rong.app.model.Emoji;
import io.rong.app.ui.RCCircleFlowIndicator;
import io.rong.app.ui.RCViewFlow;
import io.rong.app.utils.AndroidEmoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiInputProvider {
    private String TAG = EmojiInputProvider.class.getSimpleName();

    private ViewPager vp_emoji;

    private Context context;

    private LinearLayout ll_dotgroup;

    private RCCircleFlowIndicator indicator;

    private RCViewFlow viewFlow;

    private ViewGroup container;

    /**
     * Column width in pixels, 40dp scaled by display density.
     */
    int columnWidth;

    int columnCount;

    /**
     * Real emojis per page; the grid keeps one more slot for the delete action.
     */
    int pageEmojiCount;

    int pageCount;

    private List<Emoji> data = new ArrayList<>();

    EmojiFragmentPagerAdapter fragmentPagerAdapter;

    List<Fragment> fragmentList = new ArrayList<>();

    private FragmentManager childFragmentManager;

    private EmojiInputCallback emojiInputCallback;

    private View[] dots;

    /**
     * Index of the page whose dot is focused; it starts at 0 to match the first dot set focused in
     * initDotsView.
     */
    private int currentPageIndex = 0;//表情当前页

    public interface EmojiInputCallback {
        void onInsert(String str);

        void onDel();
    }

    public void setEmojiInputCallback(EmojiInputCallback emojiInputCallback) {
        this.emojiInputCallback = emojiInputCallback;
    }

    public EmojiInputProvider(FragmentManager childFragmentManager, Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.data = AndroidEmoji.getEmojiList();
        this.childFragmentManager = childFragmentManager;
        // Must run before initView, which needs pageCount and columnCount to build the pages and
        // dots.
        initEmojiData();
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.im_wi_ext_pager, container);

        vp_emoji = (ViewPager) view.findViewById(R.id.vp_emoji);
        ll_dotgroup = (LinearLayout) view.findViewById(R.id.ll_dotgroup);

        // Each page gets its own slice of emojis padded to full rows, and all pages share one
        // click callback.
        for (int i = 0; i < pageCount; i++) {
            ArrayList<Emoji> data = getEmojiData(i);
            EmojiPagerFragment fragment = EmojiPagerFragment.newInstance(data, columnCount);
            fragmentList.add(fragment);
            fragment.setCallback(emojiPagerGridViewCallback);
        }
        initDotsView();
        fragmentPagerAdapter = new EmojiFragmentPagerAdapter(childFragmentManager, fragmentList);
        vp_emoji.setAdapter(fragmentPagerAdapter);
        vp_emoji.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With no pages there are no dots, so page changes are ignored.
                if (dots.length == 0) {
                    return;
                }
                LogUtil.i("position=" + position);
                // Unfocuses the previous page's dot before focusing the new one. The modulo keeps
                // both indexes inside the dots array.
                dots[currentPageIndex % dots.length].setBackgroundResource(R.drawable.dot_normal);
                dots[position % dots.length].setBackgroundResource(R.drawable.dot_focused);
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initDotsView() {
        dots = new View[pageCount];

        for (int i = 0; i < pageCount; i++) {
            View dot = new View(context);
            // Dot size and right margin scale with screen width. At 1080px that gives 27px dots
            // with a 24px gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.screenWidth / 40, Util.screenWidth / 40);
            params.setMargins(0, 0, Util.screenWidth / 44, 0);
            dot.setLayoutParams(params);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
            dots[i] = dot;
            ll_dotgroup.addView(dot);
        }
    }

    //初始化表情数据，计算其在表情面板中所占的列数
    private void initEmojiData() {

        columnWidth = (int) (40 * context.getResources().getDisplayMetrics().density);//列宽40dp
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);//每行表情占的padding=20dp
        // When the container is null or not yet measured (width 0), the full screen width is used,
        // without subtracting padding.
        if (container != null && container.getWidth() != 0) {
            columnCount = (container.getWidth() - container.getPaddingRight() - container.getPaddingLeft() -
                    padding) / columnWidth;
        } else {
            columnCount = context.getResources().getDisplayMetrics().widthPixels / columnWidth;
        }
        if (columnCount > 9) {
            columnCount = 9;//超过9列按9列算
        }
        // Rows per page are (columnCount + 2) / 3, and one cell is held back for delete. At
        // density 3, columnWidth is 120, and 1080px gives 9 columns, 3 rows and 9*3-1 = 26 emojis
        // per page. 100 emojis then take (100+25)/26 = 4 pages, the last one partly filled.
        pageEmojiCount = columnCount * ((columnCount + 2) / 3) - 1;//每页的表情除去删除按钮
        pageCount = (data.size() + pageEmojiCount - 1) / pageEmojiCount;//表情所占的页数
    }

    //截取每页的表情数据
    private ArrayList<Emoji> getEmojiData(int pageIndex) {

        // The end index is clamped so the last page stops at the list size.
        int toIndex = pageEmojiCount + pageIndex * pageEmojiCount;
        if (data.size() <= toIndex) {
            toIndex = data.size();
        }
        List<Emoji> pageData = data.subList(pageIndex * pageEmojiCount, toIndex);
        // Pads to columnCount*3 cells. With 9 columns, a full page of 26 gets 1 placeholder. The
        // last page of 22 (indexes 78 to 99) gets 5, so the final entry has code 0 and acts as the
        // delete slot.
        int restCount = columnCount * 3 - pageData.size();//补齐每页最后一排的差数

        ArrayList<Emoji> emojis = new ArrayList<>();
        emojis.addAll(pageData);
        if (restCount > 0) {
            for (int i = 0; i < restCount; i++) {
                emojis.add(new Emoji(0, 0));// 占位
            }

        }
        return emojis;
    }

    private EmojiPagerFragment.EmojiPagerGridViewCallback emojiPagerGridViewCallback = new EmojiPagerFragment
            .EmojiPagerGridViewCallback() {
        @Override
        public void onItemClick(int position, List<Emoji> data) {
            if (emojiInputCallback != null) {
                Emoji emoji = data.get(position);
                // A non-zero code is a Unicode code point. toChars yields one char, or two
                // surrogate halves for code points above 0xFFFF, and each is inserted separately.
                if (emoji.getCode() != 0) {
                    for (char c : Character.toChars(emoji.getCode())) {
                        String str = Character.toString(c);
                        emojiInputCallback.onInsert(str);
                    }
                } else {
                    // Placeholders do nothing except the last one in the page list, which triggers
                    // delete.
                    if (position == data.size() - 1) {
                        emojiInputCallback.onDel();
                    }
                }

            }
        }
    };
}
