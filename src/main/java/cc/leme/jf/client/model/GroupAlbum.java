/*
 * Carries one group album record: its id, group id, album name, operation time, photo count,
 * description, photo url and an integer code, all kept as private fields with plain getters and
 * setters. It implements Serializable with a fixed serialVersionUID, so an instance can be written
 * and read back as a serialized object.
 */
package cc.leme.jf.client.model;

import java.io.Serializable;

/**
 * 小组相册实体类
 */
public class GroupAlbum implements Serializable {
    
    /**
     * Fixed at 1, so serialized instances carry the same version id even when the field set
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String groupid;
    private String albumname;
    private String opertime;
    /**
     * The photo count is held as a string, not as a number.
     */
    private String photonum;
    private String albumdesc;
    private String photourl;
    /**
     * code is the only primitive field, defaulting to 0, and it is the one field left out of
     * toString.
     */
    private int code;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getGroupid() {
        return groupid;
    }
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    public String getAlbumname() {
        return albumname;
    }
    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }
    public String getOpertime() {
        return opertime;
    }
    public void setOpertime(String opertime) {
        this.opertime = opertime;
    }
    public String getPhotonum() {
        return photonum;
    }
    public void setPhotonum(String photonum) {
        this.photonum = photonum;
    }
    public String getAlbumdesc() {
        return albumdesc;
    }
    public void setAlbumdesc(String albumdesc) {
        this.albumdesc = albumdesc;
    }
    public String getPhotourl() {
        return photourl;
    }
    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    @Override
    public String toString() {
        return "GroupAlbum [id=" + id + ", groupid=" + groupid + ", albumname=" + albumname + ", opertime="
                        + opertime + ", photonum=" + photonum + ", albumdesc=" + albumdesc + ", photourl="
                        + photourl + "]";
    }
    public GroupAlbum() {
        super();
    }
    
}
