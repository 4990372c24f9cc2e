/*
 * Describes one quick-function shortcut: a type key, a display name, a target Class, an optional
 * detail Class, an image resource id, the id of the block it belongs to and a red-dot flag. The
 * constructors fill different subsets, leaving the other fields null, 0 or false. Only type, name,
 * resId, rangId and hasMessage go into a Parcel, so an instance rebuilt through CREATOR has null
 * aClass and detailClass. equals is not overridden, so list lookups such as those in
 * QuickModelBean match by identity.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickFunctionBean implements Parcelable {
    
    private String type;//快速功能类型
    private String name;
    private Class aClass;//跳转类
    private Class detailClass;//详情跳转类
    private int resId;//图片
    private String rangId;//快捷方式的范围
    /**
     * Starts false in every constructor except the Parcel one, which takes it from the stream.
     */
    private boolean hasMessage = false;//是否有红点提示

    /**
     * Empty constructor used by QuickModelBean.addMyQuickFunctionBean to build a copy field by
     * field.
     */
    public QuickFunctionBean(){}

    public QuickFunctionBean(String type, int resId){
        this.type = type;
        this.resId = resId;
    }
    public QuickFunctionBean(String name, Class aClass){
        this.name = name;
        this.aClass = aClass;
    }
    public QuickFunctionBean(String type, Class aClass, int resId){
        this.type = type;
        this.aClass = aClass;
        this.resId = resId;
    }
    public QuickFunctionBean(String type, Class aClass, Class detailClass, int resId){
        this.type = type;
        this.aClass = aClass;
        this.detailClass = detailClass;
        this.resId = resId;
    }
    public QuickFunctionBean(String type, String name, Class aClass, int resId){
        this.type = type;
        this.name = name;
        this.aClass = aClass;
        this.resId = resId;
    }

    /**
     * Reads in the same order writeToParcel writes; the final byte becomes true for any nonzero
     * value, so 1 maps to true and 0 to false.
     */
    protected QuickFunctionBean(Parcel in) {
        type = in.readString();
        name = in.readString();
        resId = in.readInt();
        rangId = in.readString();
        hasMessage = in.readByte() != 0;
    }

    public static final Creator<QuickFunctionBean> CREATOR = new Creator<QuickFunctionBean>() {
        @Override
        public QuickFunctionBean createFromParcel(Parcel in) {
            return new QuickFunctionBean(in);
        }

        @Override
        public QuickFunctionBean[] newArray(int size) {
            return new QuickFunctionBean[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getRangId() {
        return rangId;
    }

    public void setRangId(String rangId) {
        this.rangId = rangId;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public Class getDetailClass() {
        return detailClass;
    }

    public void setDetailClass(Class detailClass) {
        this.detailClass = detailClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeInt(resId);
        dest.writeString(rangId);
        dest.writeByte((byte) (hasMessage ? 1 : 0));
    }

    /**
     * Leaves out detailClass and hasMessage, so two entries that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "QuickFunctionBean{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", aClass=" + aClass +
                ", resId=" + resId +
                ", rangId='" + rangId + '\'' +
                '}';
    }
}
