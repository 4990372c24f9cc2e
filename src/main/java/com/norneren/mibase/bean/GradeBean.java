/*
 * Holds one grade's identifiers, name, sort index and graduation flag, along with a selection flag
 * and lists of its classes and subjects. It also moves the scalar fields across Android Parcels.
 * writeToParcel and the Parcel constructor use the same field order. The two lists are not
 * written, so a copy rebuilt through CREATOR starts with empty lists. Equality and hashing depend
 * on id alone.
 */
package com.norneren.mibase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级信息实体类(多选)
 */
public class GradeBean implements Parcelable {
	private String id;
	private String gid;
	private String gradeName;//年级名称
    private String sortIndex;//排序索引
    private String graduate;//是否毕业了

	/**
	 * Selection state for multi-select. It is written to the Parcel as a single byte, 1 for true
	 * and 0 for false.
	 */
	private boolean isSelect = false;
    /**
     * Starts as an empty list, so addClassItem can append right away. setClassList stores the
     * caller's list reference and does not copy it.
     */
    private List<ClassBean> classList = new ArrayList<>();//班级列表
	private List<SubjectBean> subjectList = new ArrayList<>();//科目列表

	public GradeBean() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later value. classList and subjectList keep their initial empty values.
	 */
	protected GradeBean(Parcel in) {
		id = in.readString();
		gid = in.readString();
		gradeName = in.readString();
		sortIndex = in.readString();
		graduate = in.readString();
		isSelect = in.readByte() != 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(String sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getGraduate() {
		return graduate;
	}

	public void setGraduate(String graduate) {
		this.graduate = graduate;
	}

	public void addClassItem(ClassBean classBean) {
		classList.add(classBean);
	}

	public void addSubjectItem(SubjectBean subjectBean) {
		subjectList.add(subjectBean);
	}

	public List<ClassBean> getClassList() {
		return classList;
	}

	public void setClassList(List<ClassBean> classList) {
		this.classList = classList;
	}

	public List<SubjectBean> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<SubjectBean> subjectList) {
		this.subjectList = subjectList;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}


	public static final Creator<GradeBean> CREATOR = new Creator<GradeBean>() {
		@Override
		public GradeBean createFromParcel(Parcel in) {
			return new GradeBean(in);
		}

		@Override
		public GradeBean[] newArray(int size) {
			return new GradeBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(gid);
		dest.writeString(gradeName);
		dest.writeString(sortIndex);
		dest.writeString(graduate);
		dest.writeByte((byte) (isSelect ? 1 : 0));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GradeBean that = (GradeBean) o;

		// Only id decides equality, so two beans with the same id but different names are equal.
		// id must be non-null here and in hashCode, or a NullPointerException is thrown.
		return id.equals(that.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
