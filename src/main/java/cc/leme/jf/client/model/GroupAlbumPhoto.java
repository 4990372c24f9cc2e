/*
 * Plain holder of one photo's id and image URL, read and written through accessors.
 */
package cc.leme.jf.client.model;

/**
 * 群相册中的一张照片
 */
public class GroupAlbumPhoto {

	private String id;
	private String photourl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
}
