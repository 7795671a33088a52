/*
 * Tree node for the contact picker: a department or, when isLeaf is true, a contact. Depth and
 * visibility are worked out by walking parent links. add() does not set the child's parent, so the
 * caller must call setParent as well, or getLevel and isParentCollapsed will treat the child as a
 * root.
 */
package com.evrerel.chinamobile.contact.bean;

import com.evrerel.chinamobile.contact.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树的一个节点：部门（非叶子）或联系人（叶子）
 */
public class Node {
    private Node parent;
    private List<Node> children = new ArrayList<Node>();
    private String text;
    private String value;
    private boolean isLeaf;
    /**
     * Nodes start collapsed, so a fresh tree shows only the root until it is expanded.
     */
    private boolean isExpanded;
    private boolean isLast;
    private boolean isCollect;
    private boolean isChecked;
    private ContactInfo contactInfo;
    private ContactOrganization organization;

    public Node(String text) {
        this(text, false);
    }

    public Node(String text, boolean isLeaf) {
        this.text = text;
        this.isLeaf = isLeaf;
    }

    public Node(String text, String value, boolean isLeaf, ContactInfo contactInfo) {
        this(text, isLeaf);
        this.value = value;
        this.contactInfo = contactInfo;
    }

    public Node(String text, String value, boolean isLeaf, ContactInfo contactInfo, boolean isCollect) {
        this(text, value, isLeaf, contactInfo);
        this.isCollect = isCollect;
    }

    /**
     * Only appends to children. The parent link must be set separately.
     */
    public void add(Node node) {
        children.add(node);
    }

    public List<Node> getChildren() {
        return children;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /** 根节点为0层，其下每一层加一 */
    public int getLevel() {
        // Recursive. For example, root → department → contact gives 0, 1, 2 for each node.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** 某一层上级节点是收起的，本节点就不显示 */
    public boolean isParentCollapsed() {
        // Checks every ancestor up to the root, so one collapsed ancestor at any height hides the
        // node.
        for (Node p = parent; p != null; p = p.parent) {
            if (!p.isExpanded) {
                return true;
            }
        }
        return false;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public ContactOrganization getOrganization() {
        return organization;
    }

    public void setOrganization(ContactOrganization organization) {
        this.organization = organization;
    }
}
