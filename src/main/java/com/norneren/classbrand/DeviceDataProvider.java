/*
 * Builds fixed option lists for device settings in its constructor and hands them out through
 * getters. Each LabelBean pairs a value, either an id or a color string, with a display label. The
 * lists hold board color choices, notice background and font colors, display modes, and content
 * kinds, alongside an array of font alignment labels. Three int fields give the starting selection
 * for some of these. Because the getters return the fields themselves, a change a caller makes to
 * a list, such as toggling isSelect, is seen by every later caller of this instance.
 */
package com.norneren.classbrand;

import com.norneren.home.bean.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataProvider {

    /**
     * Color lists store the color string as the first LabelBean argument and the color's name as
     * the second.
     */
    private List<LabelBean> colorBanpaiData = new ArrayList<>();
    private List<LabelBean> colorXiaopaiData = new ArrayList<>();
    private List<LabelBean> colorNoticeBgData = new ArrayList<>();
    private List<LabelBean> colorNoticeFontData = new ArrayList<>();
    /**
     * Index 9 in colorNoticeFontData is the tenth entry, which is also the entry built with
     * isSelect set to true, so the index and the flag name the same default font color.
     */
    private int colorFontIndex = 9;
    /**
     * Index 6 in colorNoticeBgData is the seventh entry, the one marked isSelect, so both describe
     * the same default background.
     */
    private int colorNoticeBgIndex = 6;

    private List<LabelBean> modeBanpaiData = new ArrayList<>();
    private List<LabelBean> modeXiaopaiData = new ArrayList<>();

    /**
     * Read together with fontGravityIndex: index 0 picks the first label as the starting
     * alignment.
     */
    private String[] fontGravityArray = new String[]{"居中","左对齐","右对齐"};
    private List<LabelBean> contentData = new ArrayList<>();

    private int fontGravityIndex = 0;

    /**
     * The three init methods fill separate lists, so the order of these calls does not matter.
     */
    public DeviceDataProvider(){
        initColorData();
        initContentData();
        initModeData();
    }

    private void initModeData(){
        // Clearing first means a repeated call would rebuild the list rather than add a second
        // copy of every entry.
        modeBanpaiData.clear();
        modeBanpaiData.add(new LabelBean("1","经典样式"));
        modeBanpaiData.add(new LabelBean("2","德育风采"));
        modeBanpaiData.add(new LabelBean("3","走班课表"));
        modeBanpaiData.add(new LabelBean("4","教师风采"));
        modeBanpaiData.add(new LabelBean("5","集体照"));
        // Ids are not contiguous here: there is no "6", so from this entry on the list position no
        // longer equals id minus one (position 5 holds id "7").
        modeBanpaiData.add(new LabelBean("7","标兵呈现"));
        modeBanpaiData.add(new LabelBean("8","轮播样式"));
        modeBanpaiData.add(new LabelBean("9","经典轮播"));
        modeBanpaiData.add(new LabelBean("10","流动红旗"));
        modeBanpaiData.add(new LabelBean("11","中队样式"));

        modeXiaopaiData.clear();
        modeXiaopaiData.add(new LabelBean("1","经典样式"));
        modeXiaopaiData.add(new LabelBean("2","通知模式"));
        modeXiaopaiData.add(new LabelBean("3","简易模式"));
        modeXiaopaiData.add(new LabelBean("4","视频模式"));
        modeXiaopaiData.add(new LabelBean("5","校餐模式"));
        modeXiaopaiData.add(new LabelBean("6","LED彩屏模式"));
        modeXiaopaiData.add(new LabelBean("7","校医未来窗"));
    }

    /**
     * The ids run 1 to 3 in list order, so position 0 holds id "1".
     */
    private void initContentData(){
        contentData.clear();
        contentData.add(new LabelBean("1","视频"));
        contentData.add(new LabelBean("2","相册"));
        contentData.add(new LabelBean("3","通知"));
    }

    private void initColorData(){
        colorBanpaiData.clear();
        colorBanpaiData.add(new LabelBean("#0271fc","挪威蓝"));
        colorBanpaiData.add(new LabelBean("#AE51D9","罗兰紫"));
        colorBanpaiData.add(new LabelBean("#EA6A76","西瓜红"));
        colorBanpaiData.add(new LabelBean("#F0953D","橘子橙"));
        colorBanpaiData.add(new LabelBean("#55A909","青草绿"));
        colorBanpaiData.add(new LabelBean("#2dbfe9","天空蓝"));

        colorXiaopaiData.clear();
        colorXiaopaiData.add(new LabelBean("#28b876","橄榄绿"));
        colorXiaopaiData.add(new LabelBean("#0271fc","挪威蓝"));
        colorXiaopaiData.add(new LabelBean("#029ABA","湖水蓝"));
        colorXiaopaiData.add(new LabelBean("#0AA082","薄荷绿"));
        colorXiaopaiData.add(new LabelBean("#55A909","青草绿"));
        colorXiaopaiData.add(new LabelBean("#EA6A76","西瓜红"));

        colorNoticeFontData.clear();
        colorNoticeFontData.add(new LabelBean("#28b876","橄榄绿"));
        colorNoticeFontData.add(new LabelBean("#0271fc","挪威蓝"));
        colorNoticeFontData.add(new LabelBean("#029ABA","湖水蓝"));
        colorNoticeFontData.add(new LabelBean("#0AA082","薄荷绿"));
        colorNoticeFontData.add(new LabelBean("#55A909","青草绿"));
        colorNoticeFontData.add(new LabelBean("#EA6A76","西瓜红"));
        colorNoticeFontData.add(new LabelBean("#ff5452","传统红"));
        colorNoticeFontData.add(new LabelBean("#AE51D9","罗兰紫"));
        colorNoticeFontData.add(new LabelBean("#000000","深色黑"));
        // This is the only entry in colorNoticeFontData with isSelect set; the other entries keep
        // the LabelBean default.
        LabelBean bean1 = new LabelBean("#ffffff","传统白");
        bean1.isSelect = true;
        colorNoticeFontData.add(bean1);

        colorNoticeBgData.clear();
        colorNoticeBgData.add(new LabelBean("#28b876","橄榄绿"));
        colorNoticeBgData.add(new LabelBean("#0271fc","挪威蓝"));
        colorNoticeBgData.add(new LabelBean("#029ABA","湖水蓝"));
        colorNoticeBgData.add(new LabelBean("#0AA082","薄荷绿"));
        colorNoticeBgData.add(new LabelBean("#55A909","青草绿"));
        colorNoticeBgData.add(new LabelBean("#EA6A76","西瓜红"));
        // The only pre-selected entry in colorNoticeBgData, at position 6 as the list is built.
        LabelBean bean = new LabelBean("#ff5452","传统红");
        bean.isSelect = true;
        colorNoticeBgData.add(bean);
        colorNoticeBgData.add(new LabelBean("#AE51D9","罗兰紫"));
        colorNoticeBgData.add(new LabelBean("#000000","深色黑"));
    }

    /**
     * Returns the live list rather than a copy, so edits by the caller change what later getters
     * return.
     */
    public List<LabelBean> getColorBanpaiData() {
        return colorBanpaiData;
    }

    public List<LabelBean> getColorXiaopaiData() {
        return colorXiaopaiData;
    }

    public List<LabelBean> getColorNoticeBgData() {
        return colorNoticeBgData;
    }

    public List<LabelBean> getColorNoticeFontData() {
        return colorNoticeFontData;
    }

    public int getColorFontIndex() {
        return colorFontIndex;
    }

    public int getColorNoticeBgIndex() {
        return colorNoticeBgIndex;
    }

    public List<LabelBean> getModeBanpaiData() {
        return modeBanpaiData;
    }

    public List<LabelBean> getModeXiaopaiData() {
        return modeXiaopaiData;
    }

    /**
     * The array is returned as it is, so writing into it changes the labels this instance hands
     * out later.
     */
    public String[] getFontGravityArray() {
        return fontGravityArray;
    }

    public List<LabelBean> getContentData() {
        return contentData;
    }

    public int getFontGravityIndex() {
        return fontGravityIndex;
    }
}
