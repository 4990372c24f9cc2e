/*
 * Describes one praise entry as public fields: the praised person's name and photo, the praise
 * text, teacher and class details, times, a rank label and a like flag. writeToParcel and the
 * Parcel constructor move the eleven strings and then the flag in one fixed order.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表扬的对象
 */

public class ExpressionBean implements Parcelable{
    public String nickname;//名字
    public String photourl;//头像
    public String praise;//内容
    public String tid;//表扬id
    public String state;//特殊标记
    public String teacherid;//老师id
    public String opertime;//操作时间
    public String operdate;//操作日期
    public String teachername;//老师名字
    public String className;//班级名字
    public String rank;//“科任老师”标识

    /**
     * Defaults to false. It is parcelled as a trailing byte of 1 or 0 after the eleven strings.
     */
    public boolean isClickUp = false;//是否已经点赞了(true表示已点赞)

    public ExpressionBean() {
    }

    protected ExpressionBean(Parcel in) {
        nickname = in.readString();
        photourl = in.readString();
        praise = in.readString();
        tid = in.readString();
        state = in.readString();
        teacherid = in.readString();
        opertime = in.readString();
        operdate = in.readString();
        teachername = in.readString();
        className = in.readString();
        rank = in.readString();
        // Any nonzero byte reads as liked, which matches the 1 written for true.
        isClickUp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(photourl);
        dest.writeString(praise);
        dest.writeString(tid);
        dest.writeString(state);
        dest.writeString(teacherid);
        dest.writeString(opertime);
        dest.writeString(operdate);
        dest.writeString(teachername);
        dest.writeString(className);
        dest.writeString(rank);
        dest.writeByte((byte) (isClickUp ? 1 : 0));
    }

    /**
     * Parcel uses this to rebuild instances, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ExpressionBean> CREATOR = new Creator<ExpressionBean>() {
        @Override
        public ExpressionBean createFromParcel(Parcel in) {
            return new ExpressionBean(in);
        }

        @Override
        public ExpressionBean[] newArray(int size) {
            return new ExpressionBean[size];
        }
    };
}
