/*
 * Serializable card record of six public string fields, with no methods and no checks.
 */
package com.norneren.home.bean;

import java.io.Serializable;

public class CardInfoBean implements Serializable {

    public String id;
    public String photoUrl;
    public String name;
    public String introduce;
    public String headName;
    public String theme;

}
