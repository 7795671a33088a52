/*
 * Serializable video description that MomentBean.setVideo builds from its JSON string with
 * fastjson, which fills these three string properties by name. Properties missing from the JSON
 * stay null.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

import java.io.Serializable;

public class VideoBean implements Serializable {
	private static final long serialVersionUID = 1L;

    private String video_link;

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    private String videoInfo;

    public String getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }
    private String video_snapshot;

    public String getVideo_snapshot() {
        return video_snapshot;
    }

    public void setVideo_snapshot(String video_snapshot) {
        this.video_snapshot = video_snapshot;
    }
}
