/*
 * Plain serializable holder of five public string fields, each starting as an empty string rather
 * than null.
 */
package cc.leme.jf.mt.client.bean;

import java.io.Serializable;

public class LibraryBean implements Serializable {

    public String id="";
    public String borrowdate="";
    public String nickname="";
    public String bookname="";
    public String returndate="";
}
