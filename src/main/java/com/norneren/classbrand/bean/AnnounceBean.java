/*
 * Holds one announcement record as seventeen string fields and lets it travel between Android
 * components as a Parcelable. The getters and setters only read and write those fields.
 * writeToParcel flattens them in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two sequences are all that tie sender and
 * receiver together, so they must be edited as a pair. Status values such as state and cpsstate
 * are kept as strings, not numbers.
 */
package com.norneren.classbrand.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnounceBean implements Parcelable {
    /**
     * Unlike every other field, id has no initialiser and starts as null. A bean built with the
     * no-argument constructor therefore parcels a null id until setId is called.
     */
    private String id;
    private String content = ""; //内容
    private String title = ""; //标题
    private String opertime = ""; //发布时间
    private String opername = ""; //发布人
    private String cphotourl = ""; //发布人头像
    private String picture = ""; //图片
    /**
     * Defaults to "0", which is not one of the three codes listed beside it. A freshly built bean
     * reports none of those states until setState or a parcel read supplies one.
     */
    private String state = "0"; //1.说明此公告已被阅读.2，说明此公告需要反馈。3.说明已反馈
    private String fileName = ""; //附件名称
    private String cpsstate = "0"; //0，未提交，1已提交
    private String document = ""; //附件地址
    private String pdffile = "";   //转的PDF地址
    private String filter = "";
    private String cycle = "";
    private String cycleTime = "";
    private String totalNum = "";
    private String receivedNum = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getOpername() {
        return opername;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public void setCphotourl(String cphotourl) {
        this.cphotourl = cphotourl;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCpsstate() {
        return cpsstate;
    }

    public void setCpsstate(String cpsstate) {
        this.cpsstate = cpsstate;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getPdffile() {
        return pdffile;
    }

    public void setPdffile(String pdffile) {
        this.pdffile = pdffile;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(String cycleTime) {
        this.cycleTime = cycleTime;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getReceivedNum() {
        return receivedNum;
    }

    public void setReceivedNum(String receivedNum) {
        this.receivedNum = receivedNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, because the Parcel constructor reads by position, not by
        // name. Moving, adding or dropping one line shifts every later value. For example,
        // dropping the title write would put opertime's text into title and opername's into
        // opertime on the receiving side.
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.title);
        dest.writeString(this.opertime);
        dest.writeString(this.opername);
        dest.writeString(this.cphotourl);
        dest.writeString(this.picture);
        dest.writeString(this.state);
        dest.writeString(this.fileName);
        dest.writeString(this.cpsstate);
        dest.writeString(this.document);
        dest.writeString(this.pdffile);
        dest.writeString(this.filter);
        dest.writeString(this.cycle);
        dest.writeString(this.cycleTime);
        dest.writeString(this.totalNum);
        dest.writeString(this.receivedNum);
    }

    /**
     * Keeps the declared defaults: empty strings, "0" for state and cpsstate, and null for id.
     */
    public AnnounceBean() {
    }

    /**
     * Every default is overwritten by what was read. A field that was null when written comes back
     * null here, not as the empty string from its initialiser.
     */
    protected AnnounceBean(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.title = in.readString();
        this.opertime = in.readString();
        this.opername = in.readString();
        this.cphotourl = in.readString();
        this.picture = in.readString();
        this.state = in.readString();
        this.fileName = in.readString();
        this.cpsstate = in.readString();
        this.document = in.readString();
        this.pdffile = in.readString();
        this.filter = in.readString();
        this.cycle = in.readString();
        this.cycleTime = in.readString();
        this.totalNum = in.readString();
        this.receivedNum = in.readString();
    }

    /**
     * Android looks up this static field by the exact name CREATOR when rebuilding the bean from a
     * parcel, for example from Intent extras. Renaming it or making it non-static stops
     * reconstruction.
     */
    public static final Parcelable.Creator<AnnounceBean> CREATOR = new Parcelable.Creator<AnnounceBean>() {
        @Override
        public AnnounceBean createFromParcel(Parcel source) {
            return new AnnounceBean(source);
        }

        @Override
        public AnnounceBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null; it is used when a
            // parcel holds an array of these beans.
            return new AnnounceBean[size];
        }
    };
}
