/*
 * Supplies the fixed set of label categories as id and display-name pairs and looks one up by id.
 * Each call builds new LabelBean objects, so changes to a returned list do not affect later calls.
 */
package com.norneren.util;

import com.norneren.home.bean.LabelBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LabelTypeProvider {

	public static List<LabelBean> getData(boolean isShowAll) {
		List<LabelBean> labelList = new ArrayList<LabelBean>();

		// Ids are strings and are not contiguous; the order of these adds is the order callers
		// receive.
		labelList.add(new LabelBean("1", "师生风采"));

		labelList.add(new LabelBean("2", "学生相册"));

		labelList.add(new LabelBean("3", "作业作品"));
		labelList.add(new LabelBean("4", "荣誉表彰"));

		labelList.add(new LabelBean("5", "课堂教学"));
		labelList.add(new LabelBean("6", "校园活动"));
		labelList.add(new LabelBean("7", "主题班会"));

		labelList.add(new LabelBean("8", "兴趣社团"));

		labelList.add(new LabelBean("9", "社会实践"));

		labelList.add(new LabelBean("10", "家校互动"));
		labelList.add(new LabelBean("12", "体育运动"));
		labelList.add(new LabelBean("13", "安全卫生"));
		labelList.add(new LabelBean("14", "心理健康"));
		labelList.add(new LabelBean("15", "校园新闻"));

		labelList.add(new LabelBean("17", "社团活动"));
		labelList.add(new LabelBean("18", "中队活动"));
		labelList.add(new LabelBean("23", "升旗仪式"));
		labelList.add(new LabelBean("24", "五星班级"));
		labelList.add(new LabelBean("25", "创新课程"));
		labelList.add(new LabelBean("26", "客家文化"));

		// The all-categories entry with id "0" is appended last, and only when requested.
		if (isShowAll) {
			labelList.add(new LabelBean("0", "全部类别"));
		}
		return labelList;
	}


	public static LabelBean getLabel(String id) {
		if (id != null) {
			// Searches the full list so that id "0" also resolves; a null or unknown id returns
			// null, and every lookup rebuilds the list.
			List<LabelBean> labelList = getData(true);
			Iterator<LabelBean> iterator = labelList.iterator();
			while (iterator.hasNext()) {
				LabelBean bean = iterator.next();
				if (id.equals(bean.id)) {
					return bean;
				}
			}
		}
		return null;
	}
}
