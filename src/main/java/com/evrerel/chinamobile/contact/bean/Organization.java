/*
 * Plain organization record; its constructor sets id, name and parentId to empty strings.
 */
package com.evrerel.chinamobile.contact.bean;

public class Organization {
    public Organization() {
        id = "";
        name = "";
        parentId = "";
    }

    public String id;
    public String name;
    public String parentId;
}
