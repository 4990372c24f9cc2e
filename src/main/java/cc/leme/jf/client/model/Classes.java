/*
 * Represents a class entry that can move between Android components either as a Parcel or through
 * Java serialization, and can be built from a JSON object carrying classid and classname. Identity
 * is defined by classid and classname alone: equals and hashCode ignore state, the two flags and
 * the other fields. The Parcel constructor and writeToParcel must read and write the eight fields
 * in the same order, and CREATOR is what the platform calls to rebuild instances and arrays.
 */
package cc.leme.jf.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 班级实体类
 */
public class Classes implements Serializable, Parcelable {
    /**
     * classid and classname start as empty strings rather than null because equals and hashCode
     * call methods on them directly.
     */
    private String classid = "";
    private String classname = "";
    /**
     * state starts as the string "0", and both boolean flags start false.
     */
    private String state = "0";
    private boolean isSchool = false;
    private boolean isSelect = false;
    private String classes_id;
    private String managerid;
    private String stuName;

    public Classes() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean comes back from a
     * single byte, with any non-zero value meaning true.
     */
    protected Classes(Parcel in) {
        classid = in.readString();
        classname = in.readString();
        state = in.readString();
        isSchool = in.readByte() != 0;
        isSelect = in.readByte() != 0;
        classes_id = in.readString();
        managerid = in.readString();
        stuName = in.readString();
    }

    public Classes(String classid, String classname) {
        this.classid = classid;
        this.classname = classname;
    }

    /**
     * optString yields an empty string for a missing key, so an object without classid or
     * classname still produces non-null fields; all other fields keep their defaults.
     */
    public Classes(JSONObject object) {
        this.classid = object.optString("classid");
        this.classname = object.optString("classname");
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public boolean isSchool() {
        return isSchool;
    }

    public void setIsSchool(boolean isSchool) {
        this.isSchool = isSchool;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getClasses_id() {
        return classes_id;
    }

    public void setClasses_id(String classes_id) {
        this.classes_id = classes_id;
    }

    public String getManagerid() {
        return managerid;
    }

    public void setManagerid(String managerid) {
        this.managerid = managerid;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Compares only classid and classname, so two entries with classid "1" and classname "A" are
     * equal even when only one of them has isSelect set to true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Classes classes = (Classes) o;

        return classid.equals(classes.classid) && classname.equals(classes.classname);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier, so entries that are
        // equal also hash alike.
        int result = classid.hashCode();
        result = 31 * result + classname.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classid);
        dest.writeString(classname);
        dest.writeString(state);
        // Booleans are stored as 1 or 0 bytes, which the != 0 test turns back into true or false
        // when reading.
        dest.writeByte((byte) (isSchool ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(classes_id);
        dest.writeString(managerid);
        dest.writeString(stuName);
    }

    public static final Creator<Classes> CREATOR = new Creator<Classes>() {
        @Override
        public Classes createFromParcel(Parcel in) {
            return new Classes(in);
        }

        @Override
        public Classes[] newArray(int size) {
            return new Classes[size];
        }
    };
}
