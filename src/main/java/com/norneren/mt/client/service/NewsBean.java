/*
 * Holds one news item parsed from a JSON object: an id, a picture URL, an etitle and an econtent,
 * plus four numbered slots (0 to 3), each with a title, a picture and a description. Values go in
 * through the JSON constructor or the setters and come back through the getters, where the slot
 * accessors are named after the JSON keys t0, p0, d0 and so on rather than after the fields.
 */
package com.norneren.mt.client.service;

import org.json.JSONObject;

public class NewsBean {
    private String id="";
    private String picURL="";
    private String etitle="";
    private String econtent="";
    /**
     * Unlike the other fields, the slot-0 fields start as null, so after the no-argument
     * constructor getT0, getP0 and getD0 return null while every other getter returns an empty
     * string.
     */
    private String title0;
    private String picture0;
    private String description0;
    private String title1="";
    private String picture1="";
    private String description1="";
    private String title2="";
    private String picture2="";
    private String description2="";
    private String title3="";
    private String picture3="";
    private String description3="";

    public NewsBean() {
    }

    /**
     * Overwrites every field from the object, so the field defaults matter only for the
     * no-argument constructor. optString yields an empty string for an absent key: {"t1":"News"}
     * gives title1 "News", and title0, id and all the others get empty strings.
     */
    public NewsBean(JSONObject o) {
        this.id=o.optString("id");
        this.picURL=o.optString("picURL");
        this.etitle=o.optString("etitle");
        this.econtent=o.optString("econtent");

        // Each slot n reads the keys tn, pn and dn into its title, picture and description; slots
        // 1 to 3 below follow the same pattern.
        this.title0=o.optString("t0");
        this.picture0=o.optString("p0");
        this.description0=o.optString("d0");

        this.title1=o.optString("t1");
        this.picture1=o.optString("p1");
        this.description1=o.optString("d1");

        this.title2=o.optString("t2");
        this.picture2=o.optString("p2");
        this.description2=o.optString("d2");

        this.title3=o.optString("t3");
        this.picture3=o.optString("p3");
        this.description3=o.optString("d3");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getEtitle() {
        return etitle;
    }

    public void setEtitle(String etitle) {
        this.etitle = etitle;
    }

    public String getEcontent() {
        return econtent;
    }

    public void setEcontent(String econtent) {
        this.econtent = econtent;
    }

    public String getT0() {
        return title0;
    }

    public void setT0(String title0) {
        this.title0 = title0;
    }

    public String getP0() {
        return picture0;
    }

    public void setP0(String picture0) {
        this.picture0 = picture0;
    }

    public String getD0() {
        return description0;
    }

    public void setD0(String description0) {
        this.description0 = description0;
    }

    public String getT1() {
        return title1;
    }

    public void setT1(String title1) {
        this.title1 = title1;
    }

    public String getP1() {
        return picture1;
    }

    public void setP1(String picture1) {
        this.picture1 = picture1;
    }

    public String getD1() {
        return description1;
    }

    public void setD1(String description1) {
        this.description1 = description1;
    }

    public String getT2() {
        return title2;
    }

    public void setT2(String title2) {
        this.title2 = title2;
    }

    public String getP2() {
        return picture2;
    }

    public void setP2(String picture2) {
        this.picture2 = picture2;
    }

    public String getD2() {
        return description2;
    }

    public void setD2(String description2) {
        this.description2 = description2;
    }

    public String getT3() {
        return title3;
    }

    public void setT3(String title3) {
        this.title3 = title3;
    }

    public String getP3() {
        return picture3;
    }

    public void setP3(String picture3) {
        this.picture3 = picture3;
    }

    public String getD3() {
        return description3;
    }

    public void setD3(String description3) {
        this.description3 = description3;
    }
}
