/*
 * A MyDepartment adapter over a node tree. The whole tree is walked once in the constructor to
 * flatten all nodes, and getSeletedNodes then returns the checked leaves in depth-first order,
 * parent before children.
 */
package com.evrerel.chinamobile.contact.adapter.selectcontact;

import android.content.Context;

import com.evrerel.chinamobile.contact.adapter.ContactsMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.bean.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的通讯录树：选中的节点为勾选的联系人
 */
public class ContactTreeAdapter extends ContactsMyDepartmentAdapter {

    /**
     * Filled only in the constructor, so nodes added to the tree later are never reported.
     */
    private List<Node> allNodes = new ArrayList<Node>();

    public ContactTreeAdapter(Context context, Node rootNode) {
        super(context, rootNode, false);
        collect(rootNode);
    }

    private void collect(Node node) {
        allNodes.add(node);
        for (Node child : node.getChildren()) {
            collect(child);
        }
    }

    public List<Node> getSeletedNodes() {
        List<Node> nodes = new ArrayList<Node>();
        for (Node n : allNodes) {
            // Only leaves count, so a checked department node is skipped.
            if (n.isLeaf() && n.isChecked()) {
                nodes.add(n);
            }
        }
        return nodes;
    }
}
