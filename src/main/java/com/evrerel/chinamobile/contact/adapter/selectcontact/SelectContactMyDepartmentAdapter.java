/*
 * Flattens a tree of Node objects into a list of rows for a list view, so the user can pick
 * contacts from a department tree. mListCache holds every node of the tree in depth-first order,
 * and mList holds only the rows currently shown. setNode and setCollapseNode rebuild both lists,
 * while setExpandLevel and expandOrCollapse change the nodes' expanded flags, refilter mList and
 * notify the view. getView draws leaves as contact rows with a checkbox, non-leaf nodes at level 1
 * or less as section titles with an arrow, and deeper non-leaf nodes as department rows. Checkbox
 * taps and row taps both pass selection through the SelectCallBack, which decides the result.
 */
package com.evrerel.chinamobile.contact.adapter.selectcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.util.MyLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

//我的部门适配器
public class SelectContactMyDepartmentAdapter extends ContactBaseAdapter {

    private static final int LEAF_WIDTH = 12;

    protected Context mContext;

    private LayoutInflater mInflater;
    private SelectContactTreeNewActivity.SelectCallBack mCallBack;

    private boolean mIsFromMail = false;

    /**
     * Every node added by addNode, root included, in the order they are visited; it is used to
     * rebuild mList whenever expansion changes.
     */
    private List<Node> mListCache = new ArrayList<Node>();
    /**
     * Visible subset of mListCache in the same order; every position passed to getView, getItem
     * and onItemClick indexes this list.
     */
    private List<Node> mList = new ArrayList<Node>();
    /**
     * Selected contacts keyed by tele; it stays null with the tree constructor, and then getView
     * never sets the checked state from it.
     */
    private HashMap<String, ContactInfo> mResultMap = null;

    /**
     * A value of -1 for either icon makes getView leave the arrow image as it was.
     */
    private int mExpandedIcon = R.drawable.public_arrow_up;
    private int mCollapsedIcon = R.drawable.public_arrow_down;

    private MyLogger logger = MyLogger.getLogger("DetailPageActivity");
    private boolean isFromMyDep = false;//为true时标题不加“我的部门·”前缀

    /**
     * Builds the full cache from root, then opens only nodes whose level is below 1, plus any
     * department that contains a checked contact.
     */
    public SelectContactMyDepartmentAdapter(Context context, Node root, SelectContactTreeNewActivity.SelectCallBack callBack, boolean isFromMyDep) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCallBack = callBack;
        addNode(root);
        setExpandLevel(1);
        this.isFromMyDep = isFromMyDep;
    }

    /**
     * Builds no tree, so the list stays empty until setNode or setCollapseNode is called.
     */
    public SelectContactMyDepartmentAdapter(Context context, HashMap<String, ContactInfo> result, SelectContactTreeNewActivity.SelectCallBack callBack, boolean isFromMail, boolean isFromMyDep) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCallBack = callBack;
        this.mResultMap = result;
        this.mIsFromMail = isFromMail;
        this.isFromMyDep = isFromMyDep;
    }

    public void setIsFromMail(boolean isFromMail) {
        this.mIsFromMail = isFromMail;
    }

    /**
     * Rebuilds the lists but keeps each node's current expanded flag, unlike setCollapseNode,
     * which resets the flags by level.
     */
    public void setNode(Node root) {
        mList.clear();
        mListCache.clear();
        addNode(root);
        filterNode();
        notifyDataSetChanged();
    }


    //设置树状结构的折叠相关
    public void setCollapseNode(Node root, int level) {
        mList.clear();
        mListCache.clear();
        addNode(root);
        setExpandLevel(level);
    }

    /**
     * Pre-order walk: a root R with children A (child a1) and B is cached as R, A, a1, B, so
     * children always follow their parent directly.
     */
    private void addNode(Node node) {
        mList.add(node);
        mListCache.add(node);
        if (!node.isLeaf()) {
            for (int i = 0; i < node.getChildren().size(); i++) {
                addNode(node.getChildren().get(i));
            }
        }
    }

    /**
     * Keeps each non-root node whose isParentCollapsed() is false; the root is never shown because
     * its parent is null, and cache order is kept so the rows still nest correctly.
     */
    private void filterNode() {
        mList.clear();
        for (int i = 0; i < mListCache.size(); i++) {
            Node n = mListCache.get(i);
            if (n.getParent() != null && !n.isParentCollapsed()) {
                mList.add(n);
            }
        }
    }

    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.mExpandedIcon = expandedIcon;
        this.mCollapsedIcon = collapsedIcon;
    }

    /**
     * The position refers to mList, the visible rows, and not to the cache; leaves are ignored.
     */
    public void expandOrCollapse(int position) {
        Node n = mList.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpanded(!n.isExpanded());
            filterNode();
            notifyDataSetChanged();
        }
    }

    /**
     * Example with expandLevel 1: a level-0 node is expanded, and a level-1 department is expanded
     * only if some descendant is checked. Leaves at or past the level are always collapsed.
     */
    public void setExpandLevel(int expandLevel) {
        mList.clear();
        for (int i = 0; i < mListCache.size(); i++) {
            Node n = mListCache.get(i);
            if (n.getLevel() < expandLevel) {
                n.setExpanded(true);
            } else {
                n.setExpanded(false);
            }
            // Overrides the flag set just above for nodes at or past the level, so the selection
            // check decides their state.
            if (n.getLevel() >= expandLevel) {
                if (!n.isLeaf() && checkChildredSelected(n)) {
                    n.setExpanded(true);
                } else {
                    n.setExpanded(false);
                }
            }
        }
        filterNode();
        notifyDataSetChanged();
    }


    /**
     * Depth-first search that returns true on the first checked node at any depth below this node;
     * a node with no children yields false.
     */
    private boolean checkChildredSelected(Node node) {
        List<Node> childrenList = node.getChildren();
        Iterator<Node> it = childrenList.iterator();
        while (it.hasNext()) {
            Node n = it.next();
            if (n.isChecked()) {
                return true;
            } else {
                if (!n.isLeaf() && checkChildredSelected(n)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The index is a visible-row position, the same as getItem.
     */
    public Node getSeletedNode(int position) {
        return mList.get(position);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int index) {
        return mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is only the row position, so it changes when rows are expanded or collapsed.
        return index;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        // The holder is created once per inflated view and reused when the view is recycled; the
        // checkbox listener is attached only at that point.
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.search_contact_my_org_listitem, null);
            holder = new ViewHolder();
            holder.iconImage = (SimpleDraweeView) view.findViewById(R.id.contact_icon_image);
            holder.iconOrgImage = (ImageView) view.findViewById(R.id.org_icon_image);
            holder.nameText = (TextView) view.findViewById(R.id.name_text);
            holder.positionText = (TextView) view.findViewById(R.id.position_text);
            holder.mailText = (TextView) view.findViewById(R.id.mail_text);
            holder.departmentText = (TextView) view.findViewById(R.id.department_text);
            holder.listTile = (TextView) view.findViewById(R.id.list_title);
            holder.expandImage = (ImageView) view.findViewById(R.id.expand_image);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.item_content_layout);
            holder.titleLayout = (RelativeLayout) view.findViewById(R.id.item_title_layout);
            holder.contentDivider = view.findViewById(R.id.content_divider);
            holder.checkBox = (CheckBox) view.findViewById(R.id.select_check);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is the ContactInfo set for the row currently bound to this view, so
                    // a recycled view reports the right contact.
                    ContactInfo info = (ContactInfo) v.getTag();
                    if (info != null) {
                        logger.d(info.tele);
                        if (mCallBack != null) {
                            // The click has already toggled the box. If the callback answers
                            // MAX_NUM, the tick is undone; the result of onUndoSelected is not
                            // checked.
                            if (((CheckBox) v).isChecked()) {
                                SelectResultType status = mCallBack.onSelected(info.tele, info);
                                if (status == SelectResultType.MAX_NUM) {
                                    ((CheckBox) v).setChecked(false);
                                }
                            } else {
                                mCallBack.onUndoSelected(info.tele);
                            }
                            mCallBack.refreshView();
                        }
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Node node = mList.get(index);
        if (node != null) {
            ContactInfo info = node.getContactInfo();
            if (node.isLeaf()) {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);

                holder.nameText.setVisibility(View.VISIBLE);
                String name = node.getText();
                holder.nameText.setText(name);

                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconOrgImage.setVisibility(View.GONE);

                holder.departmentText.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.VISIBLE);
                // Shows the node value by default; below, collected contacts outside mail mode
                // show the organization name instead.
                holder.positionText.setText(node.getValue());
                if (mIsFromMail) {
                    holder.mailText.setVisibility(View.VISIBLE);
                    holder.mailText.setText(info.email);
                } else {
                    holder.mailText.setVisibility(View.GONE);
                }
                if (node.isCollect() && !mIsFromMail) {//我的收藏（不从邮件中跳转过来的）
                    holder.departmentText.setVisibility(View.GONE);
                    holder.positionText.setText(info.organizationName);
                } else {
                    holder.departmentText.setVisibility(View.GONE);
                }

                if (info != null) {
                    info.showAvatar(holder.iconImage, mContext);
                }

                // The last node gets no divider line.
                if (node.isLast()) {
                    holder.contentDivider.setVisibility(View.GONE);
                } else {
                    holder.contentDivider.setVisibility(View.VISIBLE);
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                // Contacts the callback rejects get a checkbox that cannot be clicked and a
                // disabled drawable. Otherwise the tick follows whether mResultMap holds the
                // contact's tele.
                if (!mCallBack.isCheckBoxEnable(info.tele)) {
                    holder.checkBox.setClickable(false);
                    holder.checkBox.setButtonDrawable(R.drawable.public_btn_check_disable);
                } else {
                    holder.checkBox.setClickable(true);
                    holder.checkBox.setButtonDrawable(R.drawable.public_btn_check_blue);
                    if (mResultMap != null) {
                        if (mResultMap.containsKey(info.tele)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
                // Read back by the checkbox listener to know which contact was tapped.
                holder.checkBox.setTag(info);
            } else {
                holder.mailText.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                // Top-level groups are drawn as headers; the "我的部门·" prefix is skipped for the
                // common-contacts group or when isFromMyDep is set.
                if (node.getLevel() <= 1) {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    if (node.getText().equals(mContext.getString(R.string.commoncontacts))) {
                        holder.listTile.setText(node.getText());
                    } else {
                        if (isFromMyDep) {
                            holder.listTile.setText(node.getText());

                        } else {
                            holder.listTile.setText("我的部门·" + node.getText());
                        }
                    }

                    // The background colour and arrow show whether the group is open.
                    if (node.isExpanded()) {
                        holder.titleLayout.setBackgroundResource(R.color.bgcor2);
                        if (mExpandedIcon != -1) {
                            holder.expandImage.setImageResource(mExpandedIcon);
                        }
                    } else {
                        holder.titleLayout.setBackgroundResource(R.color.bgcor1);
                        if (mCollapsedIcon != -1) {
                            holder.expandImage.setImageResource(mCollapsedIcon);
                        }
                    }
                } else {
                    // Sub-departments are drawn as content rows with the organization icon and no
                    // checkbox.
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.titleLayout.setVisibility(View.GONE);

                    holder.iconOrgImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setVisibility(View.GONE);

                    holder.departmentText.setVisibility(View.GONE);
                    holder.positionText.setVisibility(View.GONE);

                    String name = node.getText();
                    holder.nameText.setText(name);

                    if (node.isLast()) {
                        holder.contentDivider.setVisibility(View.GONE);
                    } else {
                        holder.contentDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            String tele = mList.get(index).getContactInfo().tele;
            if (mCallBack.isCheckBoxEnable(tele)) {
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    SelectResultType status = mCallBack.onUndoSelected(mList.get(index).getContactInfo().tele);
                    if (status == SelectResultType.SUCCESS) {
                        mCallBack.refreshView();
                    }

                } else {
                    SelectResultType status = mCallBack.onSelected(mList.get(index).getContactInfo().tele, mList.get(index).getContactInfo());
                    if (status == SelectResultType.SUCCESS) {
                        holder.checkBox.setChecked(true);
                    } else if (status == SelectResultType.CONTAIN) {
                        holder.checkBox.setChecked(true);
                    } else if (status == SelectResultType.MAX_NUM) {
                        holder.checkBox.setChecked(false);
                    }
                }
                mCallBack.refreshView();
            }
        }

    }


    /**
     * Caches the child views of one row, so getView skips repeated findViewById calls.
     */
    public static class ViewHolder {
        SimpleDraweeView iconImage;
        ImageView iconOrgImage;
        CheckBox checkBox;
        TextView nameText;
        TextView departmentText;
        TextView positionText;
        TextView mailText;
        RelativeLayout contentLayout;
        RelativeLayout titleLayout;


        TextView listTile;
        ImageView expandImage;
        View contentDivider;
    }


    /**
     * Identifies this adapter as the my-department list to code that holds several
     * ContactBaseAdapter types.
     */
    @Override
    public AdapterType getType() {
        return AdapterType.MY_DEPARTMENT;
    }


}
