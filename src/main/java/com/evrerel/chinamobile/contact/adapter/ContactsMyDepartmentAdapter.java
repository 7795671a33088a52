/*
 * Flattens a tree of Node objects into a list adapter that shows departments as expandable rows
 * and contacts as leaf rows. addNode walks the tree depth-first into mListCache, a pre-order copy
 * of every node, while mList holds only the rows currently visible. filterNode rebuilds mList from
 * the cache using each node's parent and collapse state. expandOrCollapse and setExpandLevel
 * change the expanded flags, then refilter and notify the view. getView picks one of three row
 * styles: leaf contact, top-level title with an arrow icon, or deeper department.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.InviteNewActivity;
import com.evrerel.chinamobile.contact.bean.Node;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录组织架构Adapter，
 *
 *  组织或联系人信息由{@link com.evrerel.chinamobile.contact.bean.Node}保存，
 *  联系人信息由contactInfo类保存。
 */
public class ContactsMyDepartmentAdapter extends BaseAdapter
{
    private static final int LEAF_WIDTH = 12;// one level indentation
    /**
     * Every node of the current tree in depth-first pre-order, root first; it is cleared only when
     * a new root is set.
     */
    private List<Node> mListCache = new ArrayList<Node>();
    /**
     * Rows currently shown; the positions given to getView, getItem and expandOrCollapse index
     * this list.
     */
    private List<Node> mList = new ArrayList<Node>();
    protected Context context;
    private LayoutInflater layoutInflater;

    private int expandedIcon = R.drawable.public_arrow_up;// the icon of the expanded item
    private int collapsedIcon = R.drawable.public_arrow_down;// the icon of the collapesd item
    /**
     * When true, top-level titles other than the common-contacts title get a "我的部门·" prefix.
     */
    private boolean isFlag = false;

    public ContactsMyDepartmentAdapter(Context context, Node rootNode, boolean isFag)
    {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFlag = isFag;
        addNode(rootNode);
        // Expands nodes below level 1 and collapses deeper ones, except those that still have a
        // checked descendant.
        setExpandLevel(1);
    }
    /**
     * Starts empty; setNode or setCollapseNode must supply a tree before any rows appear.
     */
    public ContactsMyDepartmentAdapter(Context context, boolean isFag)
    {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isFlag = isFag;
    }

    /**
     * Sets a new TreeNode to the adapter. Then all old TreeNode will be cleared.
     */
    public void setNode(Node rootNode)
    {
        // Both lists are cleared so nodes from the old tree don't linger. Unlike setCollapseNode,
        // each node keeps its current expanded flag.
        mList.clear();
        mListCache.clear();
        addNode(rootNode);
        filterNode();
        notifyDataSetChanged();
    }

    /**
     * 设置新的根节点，并按指定层级折叠组织信息
     */
    public void setCollapseNode(Node rootNode,int level)
    {
        // Unlike setNode, this overwrites every node's expanded flag through setExpandLevel, which
        // also refilters and notifies the view.
        mList.clear();
        mListCache.clear();
        addNode(rootNode);
        setExpandLevel(level);
    }

    /**
     * The parent is added before its children, so each node comes before its whole subtree in both
     * lists. That order is what lets filterNode keep a clean tree order.
     */
    private void addNode(Node node)
    {
        mList.add(node);
        mListCache.add(node);

        if (!node.isLeaf())
        {
            for (int i = 0; i < node.getChildren().size(); i++)
            {
                addNode(node.getChildren().get(i));
            }
        }
    }

    /**
     * After change the expanded status of a item, you need to filter the item that should be shown.
     * The root node itself is never shown.
     */
    private void filterNode()
    {
        // The root has no parent and is skipped. Every other node is shown unless
        // Node.isParentCollapsed reports a collapsed parent.
        mList.clear();
        for (int i = 0; i < mListCache.size(); i++)
        {
            Node n = mListCache.get(i);
            if (n.getParent() != null && !n.isParentCollapsed())
            {
                mList.add(n);
            }
        }
    }

    /**
     * Passing -1 for either icon stops getView from setting that icon, since getView skips -1.
     */
    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon)
    {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    public void expandOrCollapse(int position)
    {
        // Position indexes the visible rows; a value out of range makes List.get throw
        // IndexOutOfBoundsException.
        Node n = mList.get(position);

        if (n != null)
        {
            // Leaves have nothing to expand, so a tap on a contact leaves the list and the view
            // unchanged.
            if (n.isLeaf())
            {
                return;
            }

            n.setExpanded(!n.isExpanded());

            filterNode();
            notifyDataSetChanged();
        }
    }

    /**
     * Example with level 2: a level-1 node is expanded, and a level-2 department is collapsed
     * unless a checked node lies somewhere beneath it, in which case it stays open so the checked
     * contact stays visible.
     */
    public void setExpandLevel(int level)
    {
        mList.clear();
        for (int i = 0; i < mListCache.size(); i++)
        {
            Node n = mListCache.get(i);

            if (n.getLevel() < level)
            {
                n.setExpanded(true);
            }
            else
            {
                n.setExpanded(false);
            }

            // This second pass overrides the first for nodes at or beyond level, so the first
            // branch only sets the value for shallower nodes.
            if(n.getLevel() >= level){
                if(!n.isLeaf() && checkChildredSelected(n)){
                    n.setExpanded(true);  //回填
                }else{
                    n.setExpanded(false);
                }
            }
        }
        filterNode();
        notifyDataSetChanged();
    }

    /**
     * Depth-first search that returns true as soon as any descendant at any depth is checked; an
     * empty child list gives false.
     */
    private boolean checkChildredSelected(Node node){
        List<Node> children = node.getChildren();
        for(Node child:children){
            if(child.isChecked()){
                return true;
            }
            if(!child.isLeaf() && checkChildredSelected(child)){
                return true;
            }
        }
        return false;
    }

    public Node getSeletedNode(int position)
    {
        return mList.get(position);
    }

    public int getCount()
    {
        return mList.size();
    }

    public Object getItem(int position)
    {
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the visible position, so a given node's id changes whenever rows above it
        // expand or collapse.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // The holder is stored in the view's tag so recycled rows skip the findViewById
            // lookups.
            convertView = layoutInflater.inflate(R.layout.organ_tree_listitem_index, null);
            holder = new ViewHolder();
            holder.iconImage = (SimpleDraweeView) convertView.findViewById(R.id.contact_icon_image);
            holder.iconOrgImage = (ImageView) convertView.findViewById(R.id.org_icon_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.positionText = (TextView) convertView.findViewById(R.id.position_text);
            holder.departmentText = (TextView) convertView.findViewById(R.id.department_text);
            holder.listTile = (TextView) convertView.findViewById(R.id.list_title);
            holder.expandImage = (ImageView) convertView.findViewById(R.id.expand_image);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.item_content_layout);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.item_title_layout);
            holder.contentDivider = convertView.findViewById(R.id.content_divider);
            holder.status=(TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Node node = mList.get(position);
        if (node != null)
        {
            final ContactInfo contactInfo = node.getContactInfo();
            if (node.isLeaf())
            {//如果是叶子
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(node.getText());
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconOrgImage.setVisibility(View.GONE);
                holder.departmentText.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.VISIBLE);
                holder.positionText.setText(node.getValue());
                // For nodes whose isCollect is true, the position line shows the contact's
                // organization name in place of the node value. The department text is hidden in
                // both branches.
                if (node.isCollect())
                {
                    holder.departmentText.setVisibility(View.GONE);
                    holder.positionText.setText(contactInfo.organizationName);

                }else
                {
                    holder.departmentText.setVisibility(View.GONE);
                }

                if (contactInfo != null){
                    contactInfo.showAvatar(holder.iconImage,context);
                }
                if (node.isLast())
                {
                    holder.contentDivider.setVisibility(View.GONE);
                }
                else
                {
                    holder.contentDivider.setVisibility(View.VISIBLE);
                }
                // The invite label appears when status is zero or less and visibility is nonzero,
                // and a tap opens InviteNewActivity for that contact. The listener is cleared in
                // the other branch because a recycled row would otherwise keep a listener from an
                // earlier contact.
                if(contactInfo.status<=0&& contactInfo.visibility!=0){
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goInviteNewActivity(contactInfo.tele, contactInfo.name);

                        }
                    });
                }else{
                    holder.status.setVisibility(View.GONE);
                    holder.status.setOnClickListener(null);
                }

            }
            else if(node.getLevel()<=1){

                // Non-leaf nodes at level 1 or less are drawn as section titles rather than
                // content rows.
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleLayout.setVisibility(View.VISIBLE);

                // The common-contacts title is never prefixed, even when isFlag is true.
                if(node.getText().equals(context.getString(R.string.commoncontacts))){
                    holder.listTile.setText(node.getText());
                }else if(isFlag){

                    holder.listTile.setText("我的部门"+"·"+node.getText());
                }else{
                    holder.listTile.setText(node.getText());
                }
                // The background color and arrow icon both follow the expanded state, so they
                // update after each expandOrCollapse refresh.
                if (node.isExpanded())
                {
                    holder.titleLayout.setBackgroundResource(R.color.bgcor2);
                    if(expandedIcon !=-1)
                        holder.expandImage.setImageResource(expandedIcon);
                }
                else
                {
                    holder.titleLayout.setBackgroundResource(R.color.bgcor1);
                    if(collapsedIcon !=-1)
                        holder.expandImage.setImageResource(collapsedIcon);
                }
            }else{
                // Deeper departments are drawn as content rows with the organization icon. The
                // contact-only views and the invite label are hidden, because a recycled row may
                // have shown a contact.
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);
                holder.iconOrgImage.setVisibility(View.VISIBLE);
                holder.iconImage.setVisibility(View.GONE);
                holder.departmentText.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);
                holder.nameText.setText(node.getText());
                holder.status.setVisibility(View.GONE);
                holder.status.setOnClickListener(null);
                // Nodes whose isLast is true get no divider below them.
                if (node.isLast())
                {
                    holder.contentDivider.setVisibility(View.GONE);
                }
                else
                {
                    holder.contentDivider.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    private void goInviteNewActivity(String loginNum, String name) {
        // The contact's number and name are passed as extras under the keys "phone" and "name".
        Intent intent = new Intent(context, InviteNewActivity.class);
        intent.putExtra("phone", loginNum);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    public static class ViewHolder
    {
        RelativeLayout contentLayout;
        RelativeLayout titleLayout;
        SimpleDraweeView iconImage;
        ImageView iconOrgImage;
        TextView status;
        TextView nameText;
        TextView positionText;
        TextView departmentText;
        TextView listTile;
        ImageView expandImage;
        View contentDivider;
    }


}
