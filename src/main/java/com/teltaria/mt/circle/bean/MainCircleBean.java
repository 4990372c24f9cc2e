/*
 * Holds one circle post's fields as strings and lets them pass between Android components through
 * Parcelable. Each field starts at a default, an empty string or "0" for praisecount, and changes
 * through its setter or the Parcel constructor. writeToParcel writes the fields one after another,
 * and the protected constructor reads them back in the same sequence. CREATOR calls that
 * constructor when the system rebuilds an instance. Nothing in the parcel names the fields, so the
 * two sequences must stay aligned field for field, or values land in the wrong fields.
 */
package com.teltaria.mt.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainCircleBean implements Parcelable {
    /**
     * Defaults are empty strings, so a bean built with the no-argument constructor returns ""
     * rather than null from its getters until a setter or a parcel supplies a value.
     */
    private String uid = "";
    private String endtime = "";
    private String sharetotal = "";
    private String actionlogstate = "";
    private String stick = "";
    private String sponsormoney = "";
    private String labelname = "";
    private String photourl = "";
    private String rights = "";
    private String state = "";//草稿、未审核、已审核
    private String self = "";//0不是自己发送的活动，1是自己发送的活动
    private String sponsorstate = "";//该活动是否报名
    private String type = "";
    private String id = "";
    private String time = "";
    private String oper = "";
    private String replytotal = "";// 回复总数
    private String tid = "";
    private String opername = "";
    private String praisestate = "";//0未点赞，1已点赞了
    private String filesId = "";
    private String files = "";
    private String reality_num = "";
    private String loc = "";
    private String label = "";
    private String ac_apply_time = "";
    private String content = "";
    private String price = "";
    /**
     * Starts at "0" rather than "". It is the only field with a non-empty default, so a bean whose
     * count was never set still reads as a count of zero.
     */
    private String praisecount = "0";//赞的总数
    private String opertime = "";
    private String mobile = "";
    private String videourl = "";//视频地址

    /**
     * Leaves every field at its declared default. A bean made this way is filled in through the
     * setters.
     */
    public MainCircleBean() {
    }

    /**
     * Reads 32 strings in exactly the order writeToParcel wrote them. It overwrites the declared
     * defaults, so a field that was written as null comes back as null rather than "".
     */
    protected MainCircleBean(Parcel in) {
        this.uid = in.readString();
        this.endtime = in.readString();
        this.sharetotal = in.readString();
        this.actionlogstate = in.readString();
        this.stick = in.readString();
        this.sponsormoney = in.readString();
        this.labelname = in.readString();
        this.photourl = in.readString();
        this.rights = in.readString();
        this.state = in.readString();
        this.self = in.readString();
        this.sponsorstate = in.readString();
        this.type = in.readString();
        this.id = in.readString();
        this.time = in.readString();
        this.oper = in.readString();
        // Reading one field too few or too many shifts every later value. For example, skipping
        // the read of oper just above would put the reply total into oper and each following field
        // one place off.
        this.replytotal = in.readString();
        this.tid = in.readString();
        this.opername = in.readString();
        this.praisestate = in.readString();
        this.filesId = in.readString();
        this.files = in.readString();
        this.reality_num = in.readString();
        this.loc = in.readString();
        this.label = in.readString();
        this.ac_apply_time = in.readString();
        this.content = in.readString();
        this.price = in.readString();
        // Read like the others, so the "0" default does not survive when a null count was written.
        this.praisecount = in.readString();
        this.opertime = in.readString();
        this.mobile = in.readString();
        this.videourl = in.readString();
    }

    public String getUid() {
        return uid;
    }

    /**
     * Setters store the value as given, including null, and that value is later written into the
     * parcel unchanged.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSharetotal() {
        return sharetotal;
    }

    public void setSharetotal(String sharetotal) {
        this.sharetotal = sharetotal;
    }

    public String getActionlogstate() {
        return actionlogstate;
    }

    public void setActionlogstate(String actionlogstate) {
        this.actionlogstate = actionlogstate;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getSponsormoney() {
        return sponsormoney;
    }

    public void setSponsormoney(String sponsormoney) {
        this.sponsormoney = sponsormoney;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getSponsorstate() {
        return sponsorstate;
    }

    public void setSponsorstate(String sponsorstate) {
        this.sponsorstate = sponsorstate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public String getReplytotal() {
        return replytotal;
    }

    public void setReplytotal(String replytotal) {
        this.replytotal = replytotal;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getOpername() {
        return opername;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public String getPraisestate() {
        return praisestate;
    }

    public void setPraisestate(String praisestate) {
        this.praisestate = praisestate;
    }

    public String getFilesId() {
        return filesId;
    }

    public void setFilesId(String filesId) {
        this.filesId = filesId;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getReality_num() {
        return reality_num;
    }

    public void setReality_num(String reality_num) {
        this.reality_num = reality_num;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAc_apply_time() {
        return ac_apply_time;
    }

    public void setAc_apply_time(String ac_apply_time) {
        this.ac_apply_time = ac_apply_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    /**
     * Returns 0 because the bean writes only strings and puts no file descriptors into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 32 fields as strings and ignores flags. This sequence defines what the Parcel
     * constructor must read, so a new field needs a matching write here and a read there at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.endtime);
        dest.writeString(this.sharetotal);
        dest.writeString(this.actionlogstate);
        dest.writeString(this.stick);
        dest.writeString(this.sponsormoney);
        dest.writeString(this.labelname);
        dest.writeString(this.photourl);
        dest.writeString(this.rights);
        dest.writeString(this.state);
        dest.writeString(this.self);
        dest.writeString(this.sponsorstate);
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeString(this.time);
        dest.writeString(this.oper);
        dest.writeString(this.replytotal);
        dest.writeString(this.tid);
        dest.writeString(this.opername);
        dest.writeString(this.praisestate);
        dest.writeString(this.filesId);
        dest.writeString(this.files);
        dest.writeString(this.reality_num);
        dest.writeString(this.loc);
        dest.writeString(this.label);
        dest.writeString(this.ac_apply_time);
        dest.writeString(this.content);
        dest.writeString(this.price);
        dest.writeString(this.praisecount);
        dest.writeString(this.opertime);
        dest.writeString(this.mobile);
        dest.writeString(this.videourl);
    }

    /**
     * The Android framework looks up this static field by the name CREATOR when it unparcels a
     * bean, for example from Intent or Bundle extras. Without it, the bean cannot be read back.
     */
    public static final Parcelable.Creator<MainCircleBean> CREATOR = new Parcelable.Creator<MainCircleBean>() {
        // Delegates to the protected constructor, which consumes the 32 strings starting at the
        // parcel's current read position.
        @Override
        public MainCircleBean createFromParcel(Parcel source) {
            return new MainCircleBean(source);
        }

        // Returns an array of the requested size with every slot null, which the framework fills
        // when it reads a parcelled array of beans.
        @Override
        public MainCircleBean[] newArray(int size) {
            return new MainCircleBean[size];
        }
    };
}
