package com.evrerel.chinamobile.discovery.gongwen.bean;

import java.io.Serializable;

/**
 * fastjson fills these public fields by name, and Serializable lets the item go in an Intent
 * extra.
 */
public class GongWen implements Serializable{
    public boolean existAttachmentFlg;
    public String linkType;//连接类型，链出的速记类型
    public String traceStartTime;//代办时间
    public String traceInstanceIndexId;//主键 用于公文流转
    public int traceState;//状态
    public int tracePriority;//优先等级
    public String traceTitle;//公文标题
    public String createUserId;//拟稿人
    public String linkId;//链出速记的主键
    public String createUserName;//拟稿人
    public String docNum;//发文文号
}
