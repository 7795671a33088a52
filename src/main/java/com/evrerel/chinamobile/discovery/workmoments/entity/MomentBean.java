/*
 * Serializable model of one work moment that carries both raw JSON strings and the objects parsed
 * from them. setImg, setVideo, setComments and setLikes store the string, then parse it with
 * fastjson into imageUrls, videoInfo, commentsList and likesList. MomentResolver persists the raw
 * strings and relies on these setters to rebuild the parsed forms when it reads rows back. The
 * list setters assign directly and leave the strings untouched, so the two can differ. Equality
 * and hashing rest on moment_id alone.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MomentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    String avatar;
    int comment_num;
    String content;
    String create_time;
    String father_id;
    String img;
    String liked;
    UserInfo userinfo;
    String moment_id;
    String owner_id;
    int like_num;
    List<CommentBean> commentsList;
    List<LikerBean> likesList;
    String likes;
    String comments;
    List<ImageBean> imageUrls;
    boolean isShowAll = false;//展开全文
    int lineCount = 0;
    boolean top;
    String video;

    public String getVideo() {
        return video;
    }

    /**
     * The raw string is always replaced. A null or empty string skips parsing, and a parse failure
     * is printed and leaves videoInfo as it was.
     */
    public void setVideo(String video) {
        this.video = video;
        if(!TextUtils.isEmpty(video)){
            try {
                videoInfo=JSON.parseObject(video,VideoBean.class);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public VideoBean getVideoInfo() {
        return videoInfo;
    }

    /**
     * Set only by setVideo; it has no setter of its own.
     */
    VideoBean videoInfo;
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }



    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    /**
     * Both an empty string and "[]" skip parsing, so imageUrls keeps any earlier value instead of
     * becoming empty. Otherwise fastjson parses an array of ImageBean.
     */
    public void setImg(String img) {
        this.img = img;
        if(!TextUtils.isEmpty(img)&&!img.equals("[]")){
            try {
                imageUrls=JSON.parseArray(img,ImageBean.class);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    public void setShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    public List<ImageBean> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<ImageBean> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Same pattern as setImg: the string is kept and parsed into commentsList unless it is empty
     * or "[]", and a failed parse leaves the previous list.
     */
    public void setComments(String comments) {
        this.comments = comments;
        if(!TextUtils.isEmpty(comments)&&!comments.equals("[]")){
            try {
                commentsList=JSON.parseArray(comments,CommentBean.class);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
        if(!TextUtils.isEmpty(likes)&&!likes.equals("[]")){
            try {
                likesList=JSON.parseArray(likes,LikerBean.class);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public List<CommentBean> getCommentsList() {
        return commentsList;
    }

    /**
     * Setting the list directly does not update the comments string.
     */
    public void setCommentsList(List<CommentBean> commentsList) {
        this.commentsList = commentsList;
    }

    public List<LikerBean> getLikesList() {
        return likesList;
    }

    public void setLikesList(List<LikerBean> likesList) {
        this.likesList = likesList;
    }

    /**
     * Only moment_id is compared, so a refreshed copy of a moment equals the older one, which lets
     * lists replace or remove it by id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MomentBean && ((MomentBean) o).getMoment_id().equals(moment_id);
    }

    public boolean getTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public int hashCode() {
        return moment_id.hashCode();
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    String rp_id;
    int rp_amount;
    int rp_status;

    public String getRp_id() {
        return rp_id;
    }

    public void setRp_id(String rp_id) {
        this.rp_id = rp_id;
    }

    public int getRp_amount() {
        return rp_amount;
    }

    public void setRp_amount(int rp_amount) {
        this.rp_amount = rp_amount;
    }

    public int getRp_status() {
        return rp_status;
    }

    public void setRp_status(int rp_status) {
        this.rp_status = rp_status;
    }


    /**
     * MomentResolver caches shareUrl, shareImg and shareContent together, and restores the image
     * and content only when shareUrl is non-empty.
     */
    private String shareUrl;
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    private String shareImg;

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    private String shareContent;

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
