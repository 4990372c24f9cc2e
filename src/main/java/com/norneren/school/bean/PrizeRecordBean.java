/*
 * Holds seventeen private string fields describing an award entry: teacher, type, award type and
 * name, issuer, time, details, photo and file links, remark, and the operator and adder, each
 * behind a getter and setter. The record crosses Android component boundaries through a Parcel.
 * writeToParcel writes the fields in declaration order, and the protected constructor, reached
 * through CREATOR, reads them back in that same order. No field is computed from another, and
 * every field starts as null.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrizeRecordBean implements Parcelable {

    private String id;
    private String teacherid;
    private String teachername;
    private String type;
    private String awardstype;
    private String issuing;
    private String awardstime;
    private String awardsinformation;
    private String photoul;
    private String fileurl;
    private String file;
    private String remark;
    private String operId;
    private String managername;
    private String opertime;
    private String awardsname;
    private String addname;

    /**
     * Creates an empty record with all seventeen fields null, ready to be filled through the
     * setters.
     */
    public PrizeRecordBean() {
    }

    /**
     * Reads the fields by position in the order writeToParcel wrote them. A Parcel keeps no names,
     * so if writeToParcel swapped awardstype and issuing, awardstype here would receive the issuer
     * value.
     */
    protected PrizeRecordBean(Parcel in) {
        id = in.readString();
        teacherid = in.readString();
        teachername = in.readString();
        type = in.readString();
        awardstype = in.readString();
        issuing = in.readString();
        awardstime = in.readString();
        awardsinformation = in.readString();
        photoul = in.readString();
        fileurl = in.readString();
        file = in.readString();
        remark = in.readString();
        operId = in.readString();
        managername = in.readString();
        opertime = in.readString();
        awardsname = in.readString();
        addname = in.readString();
    }

    /**
     * Static factory that Parcel looks up by name to rebuild records. newArray only allocates the
     * array, leaving every slot null.
     */
    public static final Creator<PrizeRecordBean> CREATOR = new Creator<PrizeRecordBean>() {
        @Override
        public PrizeRecordBean createFromParcel(Parcel in) {
            return new PrizeRecordBean(in);
        }

        @Override
        public PrizeRecordBean[] newArray(int size) {
            return new PrizeRecordBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAwardstype() {
        return awardstype;
    }

    public void setAwardstype(String awardstype) {
        this.awardstype = awardstype;
    }

    public String getIssuing() {
        return issuing;
    }

    public void setIssuing(String issuing) {
        this.issuing = issuing;
    }

    public String getAwardstime() {
        return awardstime;
    }

    public void setAwardstime(String awardstime) {
        this.awardstime = awardstime;
    }

    public String getAwardsinformation() {
        return awardsinformation;
    }

    public void setAwardsinformation(String awardsinformation) {
        this.awardsinformation = awardsinformation;
    }

    public String getPhotoul() {
        return photoul;
    }

    public void setPhotoul(String photoul) {
        this.photoul = photoul;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOperId() {
        return operId;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public String getManagername() {
        return managername;
    }

    public void setManagername(String managername) {
        this.managername = managername;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getAwardsname() {
        return awardsname;
    }

    public void setAwardsname(String awardsname) {
        this.awardsname = awardsname;
    }

    public String getAddname() {
        return addname;
    }

    public void setAddname(String addname) {
        this.addname = addname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(teacherid);
        dest.writeString(teachername);
        dest.writeString(type);
        dest.writeString(awardstype);
        dest.writeString(issuing);
        dest.writeString(awardstime);
        dest.writeString(awardsinformation);
        dest.writeString(photoul);
        dest.writeString(fileurl);
        dest.writeString(file);
        dest.writeString(remark);
        dest.writeString(operId);
        dest.writeString(managername);
        dest.writeString(opertime);
        dest.writeString(awardsname);
        dest.writeString(addname);
    }
}
