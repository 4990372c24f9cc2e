/*
 * Holds a helping teacher's manager id and name and lets them cross Android component boundaries
 * as a Parcelable. Equality and hashing use both fields and tolerate null in either, so the bean
 * behaves consistently as a key in sets and maps even when only one field is filled.
 */
package cc.leme.jf.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 协助管理教师的实体类
 */
public class HelpTeacherBean implements Parcelable{
    private String managerId;
    private String managerName;

    public HelpTeacherBean() {

    }

    /**
     * Reads managerId and then managerName, the same order in which writeToParcel writes them;
     * reversing either side would swap the two values.
     */
    protected HelpTeacherBean(Parcel in) {
        managerId = in.readString();
        managerName = in.readString();
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(managerId);
        dest.writeString(managerName);
    }

    public static final Creator<HelpTeacherBean> CREATOR = new Creator<HelpTeacherBean>() {
        @Override
        public HelpTeacherBean createFromParcel(Parcel in) {
            return new HelpTeacherBean(in);
        }

        @Override
        public HelpTeacherBean[] newArray(int size) {
            return new HelpTeacherBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HelpTeacherBean that = (HelpTeacherBean) o;

        // Each field matches when both sides are null or both hold equal strings; for example, two
        // beans with a null id and the same name are equal.
        return !(managerId != null ? !managerId.equals(that.managerId) : that.managerId != null) && !(managerName != null ? !managerName.equals(that.managerName) : that.managerName != null);

    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so a bean with both fields null hashes to 0.
        int result = managerId != null ? managerId.hashCode() : 0;
        result = 31 * result + (managerName != null ? managerName.hashCode() : 0);
        return result;
    }
}
