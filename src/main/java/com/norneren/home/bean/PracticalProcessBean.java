/*
 * Carries one practical-process record as twenty String fields and lets it pass between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The getters and
 * setters only read and assign fields, with no checks or conversion, so scores, times and image
 * paths stay as raw text. A null field survives the round trip, because Parcel.writeString accepts
 * null and readString returns it.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No public constructor is declared, so Java adds no default one; code outside this package that
 * is not a subclass can get instances only from a Parcel through CREATOR.
 */
public class PracticalProcessBean implements Parcelable{

    private String id;          //提交过程id
    private String ideas;       //思路
    private String content;     //事件简述
    private String plan;        //解决方案
    private String planex;      //方案阐述
    private String prescore;    //过程分数
    private String proccess_content; //过程日志
    private String proccessImg;      //过程日志图片
    private String middlescore;      //中期检查
    private String teacher_icon;     //老师头像
    private String teacher_name;     //老师姓名
    private String evaluation_time;  //评价时间
    private String proccesslog;      //过程日志评价
    private String shortpassage;
    private String resultImg;        //知学过程评价
    private String suscore;          //期末考试
    private String state;            //状态
    private String filepath;         //作业文件
    private String videoimg;         //视频图片
    private String video;            //视频连接

    /**
     * Each readString takes the next value from the Parcel, so the order here must match
     * writeToParcel exactly; if one read were skipped, every later field would get its neighbour's
     * value, for example state would receive the value written for filepath.
     */
    protected PracticalProcessBean(Parcel in) {
        id = in.readString();
        ideas = in.readString();
        content = in.readString();
        plan = in.readString();
        planex = in.readString();
        prescore = in.readString();
        proccess_content = in.readString();
        proccessImg = in.readString();
        middlescore = in.readString();
        teacher_icon = in.readString();
        teacher_name = in.readString();
        evaluation_time = in.readString();
        proccesslog = in.readString();
        shortpassage = in.readString();
        resultImg = in.readString();
        suscore = in.readString();

        // state is the seventeenth value read, which matches its seventeenth place in
        // writeToParcel.
        state = in.readString();//状态
        filepath = in.readString();
        videoimg = in.readString();
        video = in.readString();
    }

    /**
     * The Parcelable machinery finds this public static field by the name CREATOR;
     * createFromParcel hands the Parcel to the protected constructor, and newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Creator<PracticalProcessBean> CREATOR = new Creator<PracticalProcessBean>() {
        @Override
        public PracticalProcessBean createFromParcel(Parcel in) {
            return new PracticalProcessBean(in);
        }

        @Override
        public PracticalProcessBean[] newArray(int size) {
            return new PracticalProcessBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdeas() {
        return ideas;
    }

    public void setIdeas(String ideas) {
        this.ideas = ideas;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getPlanex() {
        return planex;
    }

    public void setPlanex(String planex) {
        this.planex = planex;
    }

    public String getPrescore() {
        return prescore;
    }

    public void setPrescore(String prescore) {
        this.prescore = prescore;
    }

    public String getProccess_content() {
        return proccess_content;
    }

    public void setProccess_content(String proccess_content) {
        this.proccess_content = proccess_content;
    }

    public String getProccessImg() {
        return proccessImg;
    }

    public void setProccessImg(String proccessImg) {
        this.proccessImg = proccessImg;
    }

    public String getMiddlescore() {
        return middlescore;
    }

    public void setMiddlescore(String middlescore) {
        this.middlescore = middlescore;
    }

    public String getTeacher_icon() {
        return teacher_icon;
    }

    public void setTeacher_icon(String teacher_icon) {
        this.teacher_icon = teacher_icon;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getEvaluation_time() {
        return evaluation_time;
    }

    public void setEvaluation_time(String evaluation_time) {
        this.evaluation_time = evaluation_time;
    }

    public String getProccesslog() {
        return proccesslog;
    }

    public void setProccesslog(String proccesslog) {
        this.proccesslog = proccesslog;
    }

    public String getShortpassage() {
        return shortpassage;
    }

    public void setShortpassage(String shortpassage) {
        this.shortpassage = shortpassage;
    }

    public String getResultImg() {
        return resultImg;
    }

    public void setResultImg(String resultImg) {
        this.resultImg = resultImg;
    }

    public String getSuscore() {
        return suscore;
    }

    public void setSuscore(String suscore) {
        this.suscore = suscore;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public void setVideoimg(String videoimg) {
        this.videoimg = videoimg;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Returns 0 because the contents are only Strings and carry no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. Any new field must be written here and read in the constructor at the same
     * position; the two sides currently line up one for one, twenty values each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ideas);
        dest.writeString(content);
        dest.writeString(plan);
        dest.writeString(planex);
        dest.writeString(prescore);
        dest.writeString(proccess_content);
        dest.writeString(proccessImg);
        dest.writeString(middlescore);
        dest.writeString(teacher_icon);
        dest.writeString(teacher_name);
        dest.writeString(evaluation_time);
        dest.writeString(proccesslog);
        dest.writeString(shortpassage);
        dest.writeString(resultImg);
        dest.writeString(suscore);
        dest.writeString(state);
        dest.writeString(filepath);
        dest.writeString(videoimg);
        dest.writeString(video);
    }
}
