/*
 * Row model holding display text, a payload object and a row type. Both constructors fill name and
 * obj, so either getter gives a value. The object constructor takes name from toString(), and a
 * null object gives a null name.
 */
package com.evrerel.chinamobile.commom;

/**
 * 列表的一行：文字或一个对象，以及行的类型
 */
public class BaseBean {
    private String name;
    private Object obj;
    private int type;

    public BaseBean(String name, int type) {
        this.name = name;
        this.obj = name;
        this.type = type;
    }

    public BaseBean(Object obj, int type) {
        this.obj = obj;
        this.name = obj == null ? null : obj.toString();
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getObj() {
        return obj;
    }

    public int getType() {
        return type;
    }
}
