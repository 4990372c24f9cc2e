/*
 * Describes one local video file for display, with mutable fields that are set one at a time.
 */
package com.norneren.school.bean;

/**
 * 本地视频条目
 */
public class LocalVideoEntity {

    private String type; // 视频类型的显示文本
    /**
     * The numeric size is kept alongside videoSize, which is the display text. Neither is derived
     * from the other, so whoever sets one must also set the other to keep them consistent.
     */
    private float videoFloadSize; // 视频大小（M）
    private String videoPath;
    private String videoSize; // 视频大小的显示文本
    private String videoThumbnail;
    private String videoName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getVideoFloadSize() {
        return videoFloadSize;
    }

    public void setVideoFloadSize(float videoFloadSize) {
        this.videoFloadSize = videoFloadSize;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
