/*
 * Describes one official document with its attached file, sender, status and recipient list, and
 * can be passed as a Parcelable. The recipients form a nested list of ItemBean, written with
 * writeTypedList and read back with createTypedArrayList through ItemBean.CREATOR. This makes
 * ItemBean's own field order part of this class's parcel layout. The scalar fields have setters,
 * while the list has only a getter.
 */
package com.norneren.school.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文实体类
 */
public class OfficialDocumentBean implements Parcelable {

    private String content;
    private String file;
    private String fileurl;
    private String id;
    /**
     * The list starts empty and no setter reassigns it, so the list returned by getList is the
     * only way to change the recipients.
     */
    private List<ItemBean> list = new ArrayList<>(); // 接收人列表
    private String opertime;
    private String status;
    private String teacherid;
    private String teachername;
    private String title;

    public OfficialDocumentBean() {
    }

    protected OfficialDocumentBean(Parcel in) {
        content = in.readString();
        file = in.readString();
        fileurl = in.readString();
        id = in.readString();
        // The list is read fifth, between id and opertime, exactly where writeToParcel writes it,
        // and ItemBean.CREATOR rebuilds each element. The result replaces the initial empty list.
        list = in.createTypedArrayList(ItemBean.CREATOR);
        opertime = in.readString();
        status = in.readString();
        teacherid = in.readString();
        teachername = in.readString();
        title = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this document's
     * recipients.
     */
    public List<ItemBean> getList() {
        return list;
    }

    public String getOpertime() {
        return opertime;
    }

    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(file);
        dest.writeString(fileurl);
        dest.writeString(id);
        // Writes the element count, then each ItemBean through its own writeToParcel, so an empty
        // list round-trips as an empty list.
        dest.writeTypedList(list);
        dest.writeString(opertime);
        dest.writeString(status);
        dest.writeString(teacherid);
        dest.writeString(teachername);
        dest.writeString(title);
    }

    /**
     * The entry point Android uses to rebuild documents from a Parcel.
     */
    public static final Creator<OfficialDocumentBean> CREATOR = new Creator<OfficialDocumentBean>() {
        @Override
        public OfficialDocumentBean createFromParcel(Parcel in) {
            return new OfficialDocumentBean(in);
        }

        @Override
        public OfficialDocumentBean[] newArray(int size) {
            return new OfficialDocumentBean[size];
        }
    };
}
