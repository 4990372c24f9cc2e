/*
 * Holds one excellent-course application as seventeen string fields and makes it Parcelable, so it
 * can be put into an Intent or Bundle and rebuilt on the other side. writeToParcel writes every
 * field in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.norneren.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 精品课程申报，由接口返回的JSON解析而来。
 */
public class CourseExcellentBean implements Parcelable {

    private String arrange;
    private String basisCondition;
    private String content;
    private String course;
    private String evaluationMethod;
    private String hour;
    private String id;
    private String managerId;
    private String managerName;
    private String name;
    private String opertime;
    private String propertyTarget;
    private String shape;
    private String teachingMethod;
    private String teachingObject;
    private String time;
    private String type;

    public String getArrange() {
        return arrange;
    }

    public String getBasisCondition() {
        return basisCondition;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getEvaluationMethod() {
        return evaluationMethod;
    }

    public String getHour() {
        return hour;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getName() {
        return name;
    }

    public String getOpertime() {
        return opertime;
    }

    public String getPropertyTarget() {
        return propertyTarget;
    }

    public String getShape() {
        return shape;
    }

    public String getTeachingMethod() {
        return teachingMethod;
    }

    public String getTeachingObject() {
        return teachingObject;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    /**
     * Kept alongside the Parcel constructor so an empty instance can still be created; every field
     * starts as null.
     */
    public CourseExcellentBean() {
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them. A Parcel carries no field
     * names, so swapping two lines here silently moves a value into the wrong field, for example
     * basisCondition text ending up in content.
     */
    protected CourseExcellentBean(Parcel in) {
        arrange = in.readString();
        basisCondition = in.readString();
        content = in.readString();
        course = in.readString();
        evaluationMethod = in.readString();
        hour = in.readString();
        id = in.readString();
        managerId = in.readString();
        managerName = in.readString();
        name = in.readString();
        opertime = in.readString();
        propertyTarget = in.readString();
        shape = in.readString();
        teachingMethod = in.readString();
        teachingObject = in.readString();
        time = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class must be written here and read in the Parcel constructor at
        // the same position. Otherwise every later field shifts by one on reading.
        dest.writeString(arrange);
        dest.writeString(basisCondition);
        dest.writeString(content);
        dest.writeString(course);
        dest.writeString(evaluationMethod);
        dest.writeString(hour);
        dest.writeString(id);
        dest.writeString(managerId);
        dest.writeString(managerName);
        dest.writeString(name);
        dest.writeString(opertime);
        dest.writeString(propertyTarget);
        dest.writeString(shape);
        dest.writeString(teachingMethod);
        dest.writeString(teachingObject);
        dest.writeString(time);
        dest.writeString(type);
    }

    /**
     * Returns zero because only strings are written and no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when unparceling. createFromParcel delegates to
     * the protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<CourseExcellentBean> CREATOR = new Creator<CourseExcellentBean>() {
        @Override
        public CourseExcellentBean createFromParcel(Parcel in) {
            return new CourseExcellentBean(in);
        }

        @Override
        public CourseExcellentBean[] newArray(int size) {
            return new CourseExcellentBean[size];
        }
    };
}
