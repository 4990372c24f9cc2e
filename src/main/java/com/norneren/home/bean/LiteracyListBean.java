/*
 * Group of LiteracyListItemBean items under one qe2 id, name and course id, with lazy list
 * creation and a lookup by item qe3Id.
 */
package com.norneren.home.bean;

import java.util.ArrayList;
import java.util.List;

public class LiteracyListBean {
    private String qe2Id;
    private String qe2Name;
    private String qe2CourseId;
    private List<LiteracyListItemBean> list;

    public String getQe2Id() {
        return qe2Id;
    }

    public void setQe2Id(String qe2Id) {
        this.qe2Id = qe2Id;
    }

    public String getQe2Name() {
        return qe2Name;
    }

    public void setQe2Name(String qe2Name) {
        this.qe2Name = qe2Name;
    }

    public String getQe2CourseId() {
        return qe2CourseId;
    }

    public void setQe2CourseId(String qe2CourseId) {
        this.qe2CourseId = qe2CourseId;
    }

    /**
     * Creates the list on first use, so this never returns null; the list returned is the field
     * itself, so adding to it changes the bean.
     */
    public List<LiteracyListItemBean> getList() {
        if (list == null){
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<LiteracyListItemBean> list) {
        this.list = list;
    }

    public void addItem(LiteracyListItemBean bean){
        if (list == null){
            list = new ArrayList<>();
        }
        list.add(bean);
    }

    /**
     * Linear scan that stops at the first item whose qe3Id equals the argument; a null argument or
     * a null or empty list gives false. With items "3" and "5", asking for "5" returns true at the
     * second item.
     */
    public boolean isContainItem(String qe3Id){
        boolean contain = false;
        if (qe3Id != null && list != null && list.size() != 0){
            for (LiteracyListItemBean bean:list){
                if (qe3Id.equals(bean.getQe3Id())){
                    contain = true;
                    break;
                }

            }
        }
        return contain;
    }
}
