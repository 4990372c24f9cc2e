/*
 * Serves as one option of a filter dropdown and can hold the fields of any filter kind (year,
 * semester, round, group, red flag or cause), leaving the other fields null. Two convenience
 * constructors build fixed options in code. It implements Parcelable: thirteen strings are written
 * and read in declaration order, and CREATOR rebuilds instances for passing between screens.
 */
package com.norneren.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下拉筛选的一项：学年、学期、轮次、分组、红旗或原因标签
 */
public class HonourLabelBean implements Parcelable {

    private String cause;
    private String groupid;
    private String groupname;
    private String id;
    private String label;
    private String name;
    private String redflagid;
    private String round;
    private String roundname;
    private String semesterNo;
    private String status;
    private String year;
    private String state;

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getRedflagid() {
        return redflagid;
    }

    public String getRound() {
        return round;
    }

    public String getRoundname() {
        return roundname;
    }

    public String getSemesterNo() {
        return semesterNo;
    }

    public String getStatus() {
        return status;
    }

    public String getYear() {
        return year;
    }

    public void setState(String state) {
        this.state = state;
    }


    /**
     * Leaves every field null. This constructor has to be declared explicitly, because declaring
     * any other constructor removes the implicit default one.
     */
    public HonourLabelBean() {
    }

    /**
     * A fixed choice of a filter list: the id serves both readers, getId and getRedflagid.
     */
    public HonourLabelBean(String label, String id) {
        this.label = label;
        this.id = id;
        this.redflagid = id;
    }

    /**
     * A fixed term entry: its text is year followed by semesterNo.
     */
    public HonourLabelBean(String id, String year, String semesterNo) {
        // Leaves label and redflagid null, so this entry only answers getId, getYear and
        // getSemesterNo.
        this.id = id;
        this.year = year;
        this.semesterNo = semesterNo;
    }

    /**
     * Reads thirteen strings in the exact order writeToParcel writes them. Skipping round here,
     * for example, would load roundname into round and push every later field one place along.
     */
    protected HonourLabelBean(Parcel in) {
        cause = in.readString();
        groupid = in.readString();
        groupname = in.readString();
        id = in.readString();
        label = in.readString();
        name = in.readString();
        redflagid = in.readString();
        round = in.readString();
        roundname = in.readString();
        semesterNo = in.readString();
        status = in.readString();
        year = in.readString();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cause);
        dest.writeString(groupid);
        dest.writeString(groupname);
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(redflagid);
        dest.writeString(round);
        dest.writeString(roundname);
        dest.writeString(semesterNo);
        dest.writeString(status);
        dest.writeString(year);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is looked up by name when unparceling, and newArray lets typed arrays of options be
     * rebuilt.
     */
    public static final Creator<HonourLabelBean> CREATOR = new Creator<HonourLabelBean>() {
        @Override
        public HonourLabelBean createFromParcel(Parcel in) {
            return new HonourLabelBean(in);
        }

        @Override
        public HonourLabelBean[] newArray(int size) {
            return new HonourLabelBean[size];
        }
    };
}
