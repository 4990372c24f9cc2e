/*
 * Holds one weekly time slot as three strings, a week sort value and a start and end time, and
 * passes it through a Parcel. CourseBean keeps a list of these and rebuilds that list with this
 * class's CREATOR.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseWorkTimeBean implements Parcelable {

    private String sortWeek;
    private String startTime;
    private String endTime;

    /**
     * Leaves all three fields null until setters run.
     */
    public CourseWorkTimeBean(){}

    /**
     * Reads sortWeek, startTime and endTime in the same order writeToParcel writes them. Swapping
     * any two reads would exchange those values.
     */
    protected CourseWorkTimeBean(Parcel in) {
        sortWeek = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    public static final Creator<CourseWorkTimeBean> CREATOR = new Creator<CourseWorkTimeBean>() {
        @Override
        public CourseWorkTimeBean createFromParcel(Parcel in) {
            return new CourseWorkTimeBean(in);
        }

        @Override
        public CourseWorkTimeBean[] newArray(int size) {
            return new CourseWorkTimeBean[size];
        }
    };

    public String getSortWeek() {
        return sortWeek;
    }

    public void setSortWeek(String sortWeek) {
        this.sortWeek = sortWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing here checks that startTime comes before endTime or parses either value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sortWeek);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}
