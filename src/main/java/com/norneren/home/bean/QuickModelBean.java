/*
 * Groups quick functions into one block with a name, an id, a comma-separated range of type keys
 * and a list of entries. The list is created lazily by every add method and by
 * getQuickFunctionBeans, so that getter never returns null. addMyQuickFunctionBean copies an entry
 * and stamps it with the block id, refusing a type already present, while addQuickFunctionBean and
 * the object remove match by identity. addType and removeType edit range independently of the
 * list.
 */
package com.norneren.home.bean;

import com.norneren.home.QuickFunctionProvider;

import java.util.ArrayList;
import java.util.List;

public class QuickModelBean {
    
    private String name;
    private String id;
    private String range;
    private List<QuickFunctionBean> quickFunctionBeans;//每个块中的快速功能
    
    /**
     * contains relies on QuickFunctionBean.equals, which is not overridden, so only the same
     * instance counts as a duplicate and an identical-looking copy is still added.
     */
    public boolean addQuickFunctionBean(QuickFunctionBean quickFunctionBean){
        if (quickFunctionBeans == null)
            quickFunctionBeans = new ArrayList<>();

        if (!quickFunctionBeans.contains(quickFunctionBean)) {
            quickFunctionBeans.add(quickFunctionBean);
            return true;
        }
        return false;
    }

    //添加一份副本，并把所属范围ID设为本块的id
    public boolean addMyQuickFunctionBean(QuickFunctionBean quickFunctionBean) {
        if (quickFunctionBeans == null)
            quickFunctionBeans = new ArrayList<>();

        // The copy takes every field except detailClass, which stays null; it is built before the
        // check and dropped when the add is refused because the type exists or id is null.
        QuickFunctionBean my = new QuickFunctionBean();
        if (!isContainsType(quickFunctionBean.getType()) && id != null) {//不存在type类型并且id不为空
            my.setName(quickFunctionBean.getName());//设置跳转名字
            my.setaClass(quickFunctionBean.getaClass());//设置跳转类
            my.setType(quickFunctionBean.getType());//设置跳转类型
            my.setResId(quickFunctionBean.getResId());//设置图片
            my.setRangId(id);//所属范围ID
            my.setHasMessage(quickFunctionBean.isHasMessage());
            quickFunctionBeans.add(my);
            return true;
        }
        return false;
    }
    
    /**
     * Appends every entry as is, with no duplicate check and no rangId stamping, and always
     * returns true.
     */
    public boolean addAllMyQuickFunctionBean(List<QuickFunctionBean> quickFunctionBeanList){
        if (quickFunctionBeans == null)
            quickFunctionBeans = new ArrayList<>();
        
        quickFunctionBeans.addAll(quickFunctionBeanList);
        return true;
    }

    /**
     * type must not be null once the list has an entry, because equals is called on it.
     */
    public boolean isContainsType(String type){
        if (quickFunctionBeans != null) {
            for (QuickFunctionBean quickFunctionBean : quickFunctionBeans) {
                if (type.equals(quickFunctionBean.getType())) {
                    return true;
                }
            }
        }

        return false;
    }

    //移除（Type）具有相同类别的快速功能
    public boolean removeQuickFunctionBean(String type){
        if (quickFunctionBeans == null || type == null)
            return false;

        // Scanning from the end removes only the last entry with this type and stops there, so
        // earlier entries of the same type remain.
        for (int i = quickFunctionBeans.size() - 1; i >= 0; i--) {
            if (type.equals(quickFunctionBeans.get(i).getType())) {//quickfunctionBeans里面的一条
                quickFunctionBeans.remove(i);
                return true;
            }
        }


        return false;
    }

    public boolean removeQuickFunctionBean(QuickFunctionBean quickFunctionBean){
        if (quickFunctionBeans != null) {
            return quickFunctionBeans.remove(quickFunctionBean);
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QuickFunctionBean> getQuickFunctionBeans() {
        if (quickFunctionBeans == null)
            quickFunctionBeans = new ArrayList<>();
        return quickFunctionBeans;
    }

    public void setQuickFunctionBeans(List<QuickFunctionBean> quickFunctionBeans) {
        this.quickFunctionBeans = quickFunctionBeans;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRange() {
        return range == null ? "" : range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    /**
     * Example: range "a" with a type "b" that QuickFunctionProvider knows gives "a,b,"; an unknown
     * type still leaves the added comma, "a,". The same type can be appended twice.
     */
    public void addType(String type){
        if (range == null)
            range = "";
        if (!range.endsWith(",") && range.length() > 0){
            range = range + ",";
        }
        if (QuickFunctionProvider.containType(type)){
            range = range + type + ",";
        }
    }

    public void removeType(String type){
        if (range == null){
            range = "";
            return;
        }else{
            // split drops the trailing empty piece, so "a,b," minus "a" becomes "b,", and every
            // piece equal to type is removed.
            if(range.contains(",")){
                String[] ranges = range.split(",");
                range = "";
                for (String ran : ranges){
                    if (!ran.equals(type)){
                        range = range + ran + ",";
                    }
                }
            }else{
                if (range.equals(type)){
                    range = range.replaceFirst(type, "");
                }
            }

        }
    }
    
}
