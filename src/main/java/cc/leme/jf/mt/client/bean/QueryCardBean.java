/*
 * Plain holder of ten public string fields, each starting as an empty string; unlike LibraryBean
 * it does not implement Serializable.
 */
package cc.leme.jf.mt.client.bean;

public class QueryCardBean {

    public  String id ="";
    public  String classname    ="";
    public  String tmobile     ="";
    public  String photourl      ="";
    public  String mobile      ="";
    public  String stuname       ="";
    public  String stuno       ="";
    public  String imei      ="";
    public  String model     ="";
    public  String mgn       ="";

}
