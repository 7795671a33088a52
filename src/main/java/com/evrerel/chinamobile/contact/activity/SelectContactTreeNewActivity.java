/*
 * Runs a contact picker: the user browses favourites, an organization tree, their department, a
 * friend list or server search results, ticks contacts, and the confirm action routes the choice
 * by the REQ_FROM_* code in the launching intent. All adapters share resultMap and report picks
 * through mSelectCallBack, which applies per-caller limits, mirrors each pick as an avatar in a
 * top strip and refreshes the confirm button. onCreate binds views and attaches the observer
 * before init reads the intent, builds adapters and posts handler message 0. Server loads come
 * back through that observer, which onDestroy detaches. Confirming returns a result, opens a chat,
 * creates or extends a group, or requests a conference.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.commom.BaseBean;
import com.evrerel.chinamobile.commom.CommonSelectAdapter;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.adapter.PhoneNumberAdapter;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.contact.adapter.selectcontact.ContactTreeAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactSearchAdapter;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.OrgTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.asyncTask.base.SearchContactModel;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.contact.bean.PhoneKeyPairBean;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupNewActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.message.ui.ForwardGroupListActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.CreateTeleConferenceCallBack;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.teleconference.asynctask.CreatConfTask;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.evrerel.chinamobile.view.window.PopupWindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContactTreeNewActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * an arraylist contains last search result
     */
    private List<ContactInfo> currentSearchResultList = null;
    /**
     * search adapter
     */
    private SelectContactSearchAdapter mSearchAdapter;
    /**
     * Shows one organization level at a time; it is rebound with bindData whenever the breadcrumb,
     * the root load or an accepted server result changes the current organization.
     */
    private SelectContactAdapter orgaAdapter;// 片区适配器
    /**
     * Built with its last constructor flag false and given the favourites tree in handler message
     * 0; it is the adapter of lvCollectInfo.
     */
    private SelectContactMyDepartmentAdapter contactAdapter;// 我的收藏适配器
    /**
     * Built with its last constructor flag true; set on lvOrgaListInfo once the department load
     * succeeds, and put back there by doBack when the user leaves a sub-organization opened from
     * the department tree.
     */
    private SelectContactMyDepartmentAdapter deptAdapter;//我的部门适配器
    /**
     * mailContactList
     */
    public static ArrayList<ContactInfo> mailContactList;

    /************************************* variables for orga tree map ************************************************/
    private static final MyLogger logger = MyLogger.getLogger("SelectContactTreeNewActivity");
    /**
     * Organizations on the breadcrumb path, index-aligned with textViewList so that entry i
     * belongs to label i. The observer accepts an organization load only when its tag matches the
     * last entry here.
     */
    private List<ContactOrganization> listOrga;
    /**
     * 我的收藏数据缓存
     */
    private List<ContactOrganization> departmentList;// 收藏缓存
    /**
     * Filled from ContactsUtil.getMyDepartment in handler message 0; the department-load callback
     * copies contacts and sub-organizations into these entries by matching tags, and shows nothing
     * while this is still null.
     */
    private List<ContactOrganization> departmentOrg;// 我的部门缓存
    /**
     * Set by getCollectListData; null when the favourites query gives no cursor or no favourite
     * passes its filter, in which case no favourites node is built.
     */
    private ContactOrganization collectOrg;//我的收藏对象
    /**
     * Scratch copy of departmentOrg, refilled from it each time the department tree is rebuilt.
     */
    private List<ContactOrganization> list;// 树状列表
    /**
     * The current selection keyed by the uid given to onSelected, which callers here take from
     * ContactInfo.tele. The same instance is handed to all four adapters in initData, so it must
     * never be replaced; as a HashMap it gives doOk its contacts in no fixed order.
     */
    private HashMap<String, ContactInfo> resultMap;
    /**
     * Breadcrumb labels; each label's tag is its index here, which the label click handler uses to
     * trim the path.
     */
    private List<TextView> textViewList;
    /**
     * Root of the tree built last; handler message 0 and the department callback each replace it
     * with a fresh node before filling it.
     */
    private Node rootNode;
    /**
     * Sent as msg.arg1 by initData through loadData; the handler switches on msg.what alone.
     */
    private static final int DB_SRC = 0;


    /************************ variables for orga tree map end **********************************************************/

    private HashMap<String, RoundImageView> imageViewMap;

    /**
     * Uids of the avatars in the order they were added. imageViewMap has no order, so
     * hideLastIconShadow and the backspace handling in onKeyDown take the last entry here to find
     * the newest avatar.
     */
    private ArrayList<String> uidList;

    /**
     * Contacts preselected by a forward or task-flow caller; doAddSelectView selects them again at
     * every onResume, and those already in resultMap come back as CONTAIN without being added
     * twice.
     */
    private ArrayList<ContactInfo> selectContactInfoList;

    /************************activity start **********************************************************/
    public static final String INTENT_IS_SHOW_XIAOYI = "is_show_xiaoyi";
    /**
     * Required int extra holding the caller's REQ_FROM_* code; when it is missing the value is -1
     * and getDataFromActivity calls finish().
     */
    public static final String INTENT_REQUEST_FROM_KEY = "key_request_from";
    /**
     * String list of uids the caller has already chosen; they count toward the conference,
     * group-call, task-flow and general limits, and isCheckBoxEnable disables their rows.
     */
    public static final String SELECTED_UID_LIST = "key_selected_uid_list";
    /**
     * Parcelable list of preselected ContactInfo objects, read only for forward and task-flow
     * callers.
     */
    public static final String SELECTED_CONTACT_LIST = "key_selected_contact_list";
    /**
     * Result extra carrying the chosen ContactInfo list back to a forward caller, returned with
     * result code 100.
     */
    public static final String RESULT_TO_FORWARD = "key_result_to_forward";
    /**
     * Result extra carrying the chosen contacts back to a conference caller together with
     * RESULT_CODE_TO_CONFERENCE.
     */
    public static final String RESULT_TO_CONFERENCE = "key_result_to_conference";
    /**
     * Result extra carrying the chosen contacts back to a task-flow caller together with
     * RESULT_CODE_TO_TASKFLOW.
     */
    public static final String RESULT_TO_TASKFLOW = "key_result_to_taskflow";

    /**
     * Single chat: onSelected refuses a second contact, and doOk opens a one-to-one chat with the
     * one chosen.
     */
    public static final int REQ_FROM_MESSAGE_1V1 = 100;
    /**
     * Group chat: without a contactInfo extra, doOk either opens a chat or asks for a group
     * subject, or invites the picks into the group named by the contribution_id extra.
     */
    public static final int REQ_FROM_MESSAGE_GROUP = 101;
    /**
     * The three mail codes set isFromMail, which lets the user pick their own uid and blocks
     * contacts without an email address; doOk handles them in its default branch.
     */
    public static final int REQ_FROM_MAIL_TO = 102;
    /**
     * Mail copy recipients; handled exactly like REQ_FROM_MAIL_TO.
     */
    public static final int REQ_FROM_MAIL_CC = 103;
    /**
     * Mail blind-copy recipients; handled exactly like REQ_FROM_MAIL_TO.
     */
    public static final int REQ_FROM_MAIL_BCC = 104;
    /**
     * Reply: more than one pick asks for a group subject, a single pick opens a one-to-one chat
     * with the reply flag set and returns RESULT_OK.
     */
    public static final int REQ_FROM_MESSAGE_REPLY = 105;
    /**
     * Group call: picks are capped like a conference and doOk starts a conference creation task;
     * this caller also keeps the confirm button while browsing friends.
     */
    public static final int REQ_FROM_MESSAGE_GROUP_CALL = 106;
    /**
     * Task flow: preselected contacts are restored, up to MAX_TASKFLOW_NUM may be chosen, and the
     * list comes back under RESULT_TO_TASKFLOW.
     */
    public static final int REQ_FROM_TASKFLOW = 107;
    /**
     * Conference: capped by MAX_CONFERENCE_NUM and returned under RESULT_TO_CONFERENCE.
     */
    public static final int REQ_FROM_CONFERENCE = 108;
    /**
     * Multi-send: one pick opens a one-to-one chat, several open a message to all of them at once.
     */
    public static final int REQ_FROM_MESSAGE_MULTI = 99;
    /**
     * Interest group: the confirm button stays enabled with nothing chosen, and doOk then creates
     * the group with a single empty address.
     */
    public static final int REQ_FROM_INTERESTS_GROUP = 112; // 兴趣群
    /**
     * Forward: at most ten picks, preselected contacts are restored, and the group-list entry
     * opens ForwardGroupListActivity.
     */
    public static final int REQ_FROM_MESSAGE_FORWARD = 113;

    /**
     * Result code of doOk's default branch; the contacts go back through the static
     * mailContactList, not through the intent.
     */
    public static final int RESULT_CODE_TO_MAIL = 109;
    /**
     * Result code paired with RESULT_TO_TASKFLOW.
     */
    public static final int RESULT_CODE_TO_TASKFLOW = 110;
    /**
     * Result code paired with RESULT_TO_CONFERENCE.
     */
    public static final int RESULT_CODE_TO_CONFERENCE = 111;

    /************************** search mode ********************************************************************/

    private boolean isLastEditChar;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.lv_search)
    XListView lvSearch;
    /**
     * Search panel; isShowingSearchLayout treats it as open whenever it is visible.
     */
    @Bind(R.id.ll_search_info)
    LinearLayout llSearchInfo;
    @Bind(R.id.ibtn_clear)
    ImageButton ibtnClear;
    /**
     * Overlay shown while the search box is focused and empty and while a search request runs;
     * touching it closes the search, and its visibility is the other test in
     * isShowingSearchLayout.
     */
    @Bind(R.id.view_search_bg)
    View viewSearchBg;
    @Bind(R.id.tv_no_search_result)
    TextView tvNoSearchResult;
    @Bind(R.id.rl_search_bar)
    RelativeLayout rlSearchBar;
    /**
     * search keyword
     */
    private String mSearchKey;
    private boolean isSearch;

    /** 上一次搜索的关键字 **/
    private String preKey = "";

    /********************************** 选组 *******************************************************/
    private boolean isFromMail;
    /**
     * Entry that calls selectGroup; getDataFromActivity shows it only for forward callers and for
     * some reply and single-chat callers.
     */
    @Bind(R.id.ll_select_group)
    LinearLayout llSelectGroup;
    @Bind(R.id.view_select_group)
    View viewSelectGroup;
    @Bind(R.id.view_select_group1)
    View viewSelectGroup1;
    /************************** navigation mode *********************************************************************/
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.btn_reload_orga)
    Button btnReloadOrga;
    /**
     * Favourites tree list, driven by contactAdapter.
     */
    @Bind(R.id.lv_collect_info)
    ListView lvCollectInfo;
    @Bind(R.id.ll_load_failed_orga)
    LinearLayout llLoadFailedOrga;// 失败界面
    @Bind(R.id.pb_loading_orga)
    ProgressBar pbLoadingOrga;
    @Bind(R.id.ll_loading_orga)
    LinearLayout llLoadingOrga;
    /**
     * Breadcrumb container; it must stay the direct parent of llOrgaText because
     * setScrollerPosition casts that parent to HorizontalScrollView.
     */
    @Bind(R.id.hsv_orga_info)
    HorizontalScrollView hsvOrgaInfo;
    /**
     * Holds the breadcrumb labels in the same order as textViewList and listOrga.
     */
    @Bind(R.id.ll_orga_text)
    LinearLayout llOrgaText;
    @Bind(R.id.view_hsv)
    View viewHsv;// view 窗口
    /**
     * One list whose adapter is swapped between orgaAdapter, deptAdapter and the friend adapters,
     * so code that casts its adapter must first know which mode is active.
     */
    @Bind(R.id.lv_orga_list_info)
    ListView lvOrgaListInfo;
    @Bind(R.id.pb_main_loading)
    ProgressBar pbMainLoading;
    @Bind(R.id.btn_main_reload)
    Button btnMainReload;
    @Bind(R.id.ll_main_loading)
    LinearLayout llMainLoading;
    @Bind(R.id.ll_main_load_failed)
    LinearLayout llMainLoadFailed;
    @Bind(R.id.ll_main_load_info)
    LinearLayout llMainLoadInfo;
    @Bind(R.id.ll_main_orga)
    LinearLayout llMainOrga;
    @Bind(R.id.iv_main_orga)
    RoundImageView ivMainOrga;
    @Bind(R.id.ll_mine_company)
    LinearLayout llMineCompany;
    @Bind(R.id.iv_mine_company)
    RoundImageView ivMineCompany;
    @Bind(R.id.tv_mine_company)
    TextView tvMineCompany;
    @Bind(R.id.ll_mine_dept)
    LinearLayout llMineDept;
    @Bind(R.id.iv_mine_dept)
    RoundImageView ivMineDept;
    @Bind(R.id.tv_mine_dept)
    TextView tvMineDept;
    @Bind(R.id.ll_mine_friend)
    LinearLayout llMineFriend;
    @Bind(R.id.iv_mine_friend)
    RoundImageView ivMineFriend;
    @Bind(R.id.tv_mine_friend)
    TextView tvMineFriend;
    /**
     * Main menu panel; doBack cancels and finishes when it is the visible panel.
     */
    @Bind(R.id.ll_main_info)
    LinearLayout llMainInfo;
    @Bind(R.id.tv_main_orga)
    TextView tvMainOrga;
    /**
     * Tree panel holding the breadcrumb and lvOrgaListInfo; showLoadOrga makes it visible and
     * showMainOrga hides it.
     */
    @Bind(R.id.ll_orga_tree)
    LinearLayout llOrgaTree;
    /**
     * Confirm button; its enabled state is set by getDataFromActivity, refreshView and the waiting
     * dialog, and it is hidden in friend mode except for group calls.
     */
    @Bind(R.id.ll_ok)
    LinearLayout llOk;
    @Bind(R.id.tv_ok)
    TextView tvOk;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.view_mine_company)
    View viewMineCompany;
    @Bind(R.id.view_main_orga)
    View viewMainOrga;
    @Bind(R.id.view_mine_dept)
    View viewMineDept;
    @Bind(R.id.view_mine_friend)
    View viewMineFriend;

    /*********************** activity paras ********************************************************/

    private Context mContext;
    /**
     * Set when favourites were found; addChildrenNodes builds the next contact list's nodes with
     * the extra flag and then clears it, so only the favourite contacts get that flag.
     */
    private boolean hasCollectContact = false;
    /**
     * Latch for the avatar strip width cap: cleared once the strip is fixed at six slots, set
     * again when removals shrink it back within the cap.
     */
    private boolean isFirstGetWidth = true;
    /**
     * The caller's REQ_FROM_* code; -1 until getDataFromActivity reads the intent.
     */
    private int mRequestFrom = -1;
    @Bind(R.id.hsv_pic_view)
    HorizontalScrollView hsvPicView;
    @Bind(R.id.frame_pic_view)
    FrameLayout framePicView;
    /**
     * Holds one avatar per selected contact; its parent must be the HorizontalScrollView, since
     * addPicItem, removePicItem and setScrollerPosition cast getParent().
     */
    @Bind(R.id.ll_pic_view)
    LinearLayout llPicView;
    /** 最小宽度 **/
    private int scrollViewMinWidth = 0;
    /***********************************************/

    public static final int MAX_GROUP_MEMBER = 199;// 最大支持的群聊人数
    /**
     * onSelected refuses a pick only when selected plus preselected already exceed 199, so at most
     * 200 can be chosen, which is the MAX_GROUP_MEMBER + 1 shown in the toast.
     */
    public static final int MAX_MAIL_SEND_MEMBER = 300; // 最大支持邮件转发人数
    /**
     * Picks stop when selected plus preselected reach 1000, so a task flow holds at most 1000.
     */
    public static final int MAX_TASKFLOW_NUM = 1000;
    /**
     * Conference and group-call picks stop at MAX_CONFERENCE_NUM - 1, so with 8 at most seven
     * contacts, preselected ones included, can be chosen.
     */
    public static final int MAX_CONFERENCE_NUM = 8;
    /**
     * 选择的条目
     */
    private ArrayList<String> mSelectedPhoneList;
    /**
     * The forward_message extra, passed on to every chat that doOk opens.
     */
    private String mForwardMessage;
    /**
     * Created anew by each showWaitingDialog call and set back to null by hideWaitingDialog.
     */
    private Dialog mWaitingDialog;
    /**
     * Profile read when the activity object is built; its uid is compared with rows and sent to
     * the conference task.
     */
    private ProfileDO profile = ProfileDO.getInstance();
    /**
     * 选择联系人的回调
     */
    private SelectCallBack mSelectCallBack = new SelectCallBack() {

        // Checks run in priority order: an already chosen uid returns CONTAIN and changes nothing,
        // then the caller-specific limits, then the general cap. Example for a conference with 2
        // preselected uids and 5 picks: 5 + 2 = 7 ≥ 7, so the next pick gets MAX_NUM and a toast.
        @Override
        public SelectResultType onSelected(String uid, ContactInfo contact) {

            SelectResultType type;
            if (resultMap.containsKey(uid)) {
                type = SelectResultType.CONTAIN;
            } else if (mRequestFrom == REQ_FROM_CONFERENCE && resultMap.size() + mSelectedPhoneList.size() >= MAX_CONFERENCE_NUM - 1) {
                ToastUtil.showMessage(mContext, String.format(getString(R.string.conference_max_num), MAX_CONFERENCE_NUM));
                type = SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_FORWARD && resultMap.size() >= 10) {
                ToastUtil.showMessage(mContext, "转发人数上限为10人");
                type = SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_1V1 && resultMap.size() >= 1) {
                ToastUtil.showMessage(mContext, "单聊只能选择1人");
                type = SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_MESSAGE_GROUP_CALL && resultMap.size() + mSelectedPhoneList.size() >= MAX_CONFERENCE_NUM - 1) {
                ToastUtil.showMessage(mContext, String.format(getString(R.string.conference_max_num), MAX_CONFERENCE_NUM));
                type = SelectResultType.MAX_NUM;
            } else if (mRequestFrom == REQ_FROM_TASKFLOW && resultMap.size() + mSelectedPhoneList.size() >= MAX_TASKFLOW_NUM) {
                ToastUtil.showMessage(mContext, String.format(getString(R.string.task_flow_max_num), MAX_TASKFLOW_NUM));
                type = SelectResultType.MAX_NUM;
            } else if (resultMap.size() + mSelectedPhoneList.size() > MAX_GROUP_MEMBER) {
                ToastUtil.showMessage(mContext, String.format(getString(R.string.group_select_max_num), (MAX_GROUP_MEMBER + 1)));
                type = SelectResultType.MAX_NUM;
            } else {

                // Both branches return SUCCESS and refresh the adapters, so only resultMap tells
                // whether a mail contact without an email was actually added.
                if (isFromMail && TextUtils.isEmpty(contact.email) ) {
                    ToastUtil.showMessage(mContext, String.format(getString(R.string.select_contact_no_email), contact.name));
                } else {
                    // The map and the avatar strip change together so resultMap, imageViewMap and
                    // uidList stay the same size; onUndoSelected removes from all three.
                    resultMap.put(uid, contact);
                    addPicItem(contact);
                }

                // Every adapter holds the same resultMap, so each must redraw to show the new
                // check state.
                notifyAdapterChange();
                type = SelectResultType.SUCCESS;
            }
            return type;
        }

        // Removes the uid from the map and the avatar strip, or returns NOT_CONTAIN when it was
        // not chosen; refreshView is left to the caller.
        @Override
        public SelectResultType onUndoSelected(String uid) {
            SelectResultType type;
            if (resultMap.containsKey(uid)) {
                resultMap.remove(uid);
                removePicItem(uid);
                notifyAdapterChange();
                type = SelectResultType.SUCCESS;
            } else {
                type = SelectResultType.NOT_CONTAIN;
            }
            return type;
        }

        // Syncs the confirm button with the selection size; with three picks the label reads the
        // confirm text followed by (3).
        @Override
        public void refreshView() {
            if (resultMap.size() <= 0) {
                tvOk.setText(R.string.ok);
                // An interest group may be created with nobody chosen, so its button stays enabled
                // when the selection empties.
                if (mRequestFrom != REQ_FROM_INTERESTS_GROUP){
                    llOk.setEnabled(false);
                    tvOk.setAlpha(0.6f);
                }

                tvOk.setTextColor(getResources().getColor(R.color.cor1));
            } else {
                tvOk.setText("确定(" + resultMap.size() + ")");
                tvOk.setAlpha(1f);
                llOk.setEnabled(true);
                tvOk.setTextColor(getResources().getColor(R.color.cor1));
            }
        }

        // A row is selectable unless it is the user's own uid, which mail callers may pick, or one
        // of the caller's preselected uids; a preselected uid stays disabled even for mail.
        @Override
        public boolean isCheckBoxEnable(String phone) {
            return (!TextUtils.equals(phone, profile.getUid()) || isFromMail) && !mSelectedPhoneList.contains(phone);
        }

        @Override
        public void hideSearchLayout() {
            // Runs half a second later on mHandler; clearing the text also fires afterTextChanged,
            // which resets mSearchKey and the avatar highlight.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewSearchBg.setVisibility(View.GONE);
                    etSearch.setText("");
                    etSearch.clearFocus();
                    CommonUtil.hideInputMethod(mContext, etSearch);
                }
            }, 500);

        }
    };
    /**
     * 更新联系人信息
     */
    private ContactRequestObserver observer = new ContactRequestObserver() {

        // A failed load shows the failure view with the breadcrumb kept visible so the user can
        // step back.
        @Override
        public void IContactRequstObserver_LoadOrgFinish(IContactTaskModel model, RequestResult result) {
            if (result == RequestResult.FAILED) {
                showLoadOrgaFailed(true);
            } else {
                ContactOrganization org = listOrga.get(listOrga.size() - 1);
                OrgTaskModel orgModel = (OrgTaskModel) model;
                // Accepts the result only when its tag matches the last breadcrumb entry, so a
                // late response for an organization the user has already left is dropped.
                if (orgModel.org.getTag().equals(org.getTag())) {
                    // Children are stored in the breadcrumb's own object, which lets doBack rebind
                    // this level later without another server request.
                    org.setContactList(orgModel.org.getContactList());
                    org.setOrganizationList(orgModel.org.getOrganizationList());
                    orgaAdapter.bindData(org);
                    lvOrgaListInfo.setAdapter(orgaAdapter);
                    orgaAdapter.notifyDataSetChanged();
                    showLoadOrga(false, true);
                }
            }
        }

        // On failure the failure view is shown without the breadcrumb, as the department tree has
        // none.
        @Override
        public void IContactRequstObserver_LoadMyDepartmentFinish(IContactTaskModel model, RequestResult result) {
            if (result == RequestResult.FAILED) {
                showLoadOrgaFailed(false);
            } else {
                MyDepartmentModel mModel = (MyDepartmentModel) model;
                if (departmentOrg != null) {
                    for (ContactOrganization org : departmentOrg) {

                        for (ContactOrganization temp : mModel.mOrgList) {
                            if (org.getTag().equals(temp.getTag())) {
                                org.setContactList(temp.getContactList());
                                org.setOrganizationList(temp.getOrganizationList());
                            }
                        }
                    }
                    // The tree is rebuilt from scratch with departmentOrg as top-level children,
                    // then shown in lvOrgaListInfo with the breadcrumb hidden.
                    rootNode = new Node("我的部门");
                    list.clear();
                    for (int i = 0; i < departmentOrg.size(); i++) {
                        list.add(departmentOrg.get(i));
                    }
                    addChildrenNodes(rootNode, null, list);
                    if (departmentOrg.size() > 1) {
                        deptAdapter.setCollapseNode(rootNode, 2);
                    } else {
                        deptAdapter.setCollapseNode(rootNode, 2);
                    }
                    lvOrgaListInfo.setAdapter(deptAdapter);
                    deptAdapter.notifyDataSetChanged();
                    showLoadOrga(false, false);
                }
            }
        }

        // Appends each page to currentSearchResultList; a page shorter than 20, the page size used
        // by searchContact and onLoadMore, turns load-more off. Example: pages of 20 and 7 give 27
        // rows and no further paging.
        @Override
        public void IContactRequstObserver_SearchFinish(IContactTaskModel model, RequestResult result) {
            CommonUtil.hideInputMethod(mContext, etSearch);
            // A failure with no earlier rows shows the no-result view; after earlier pages it
            // falls through to the success path and reads the model's list.
            if (result == RequestResult.FAILED && currentSearchResultList.size() == 0) {
                showSearchFailed();
            } else {
                SearchContactModel resultModel = (SearchContactModel) model;
                lvSearch.stopLoadMore();
                if (resultModel.contactList != null && resultModel.contactList.size() > 0) {
                    currentSearchResultList.addAll(resultModel.contactList);
                    if (resultModel.contactList.size() < 20) {
                        lvSearch.setPullLoadEnable(false);
                    } else {
                        lvSearch.setPullLoadEnable(true);
                    }
                    // The first page sets the adapter; later pages clear its rows and rebind the
                    // whole accumulated list.
                    if (lvSearch.getAdapter() == null) {
                        mSearchAdapter.bindSearchData(currentSearchResultList, mSearchKey);
                        lvSearch.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.clearShowList();
                        mSearchAdapter.bindSearchData(currentSearchResultList, mSearchKey);
                    }
                    mSearchAdapter.notifyDataSetChanged();
                    showSearch(true);
                } else {
                    showSearchFailed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_tree_new);
        ButterKnife.bind(this);
        // The observer is attached before init, so no server result can arrive unobserved.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
        mContext = this;
        // mContext is set first because init and the handlers it triggers use it for toasts,
        // colors and ContactsUtil.
        init();
    }

    /**
     * Fills the main-menu labels from the profile before initData; the department label is set
     * only when the profile has exactly one department name.
     */
    private void init() {
        llOk.setVisibility(View.VISIBLE);
        tvMainOrga.setText(ProfileDO.getInstance().getCompanyName());
        tvMineCompany.setText(ProfileDO.getInstance().getStarffComanyName());
        // With several department names the label is left as the layout set it.
        if (ProfileDO.getInstance().getDepartmentName() != null && ProfileDO.getInstance().getDepartmentName().length > 0) {
            String departString = "";
            if (ProfileDO.getInstance().getDepartmentName().length == 1) {
                departString += ProfileDO.getInstance().getDepartmentName()[0];
                tvMineDept.setText(departString);
            }

        }
        // initData runs before the listeners are set, so no click reaches an adapter that does not
        // exist yet.
        initData();
        lvCollectInfo.setOnItemClickListener(this);
        lvOrgaListInfo.setOnItemClickListener(this);
        lvSearch.setOnItemClickListener(this);
        setSearchMode();
        touchEvent();
    }

    /**
     * getDataFromActivity must run first, since it sets isFromMail and mSelectedPhoneList, which
     * the adapters and mSelectCallBack read. Every collection is created here before handler
     * message 0 is posted, as the handler, observer and callback all assume non-null lists.
     */
    private void initData() {
        getDataFromActivity();
        currentSearchResultList = new ArrayList<ContactInfo>();
        mailContactList = new ArrayList<ContactInfo>();
        resultMap = new HashMap<String, ContactInfo>();
        listOrga = new ArrayList<ContactOrganization>();
        textViewList = new ArrayList<TextView>();
        departmentList = new ArrayList<ContactOrganization>();
        list = new ArrayList<ContactOrganization>();
        imageViewMap = new HashMap<String, RoundImageView>();
        uidList = new ArrayList<String>();

        // The caller may omit SELECTED_UID_LIST; an empty list keeps size() and contains() in
        // mSelectCallBack working.
        if (mSelectedPhoneList == null) {
            mSelectedPhoneList = new ArrayList<String>();
        }

        // isFromMail is passed now, so changing the caller code after this point would leave the
        // adapters with the old value.
        mSearchAdapter = new SelectContactSearchAdapter(this, resultMap, mSelectCallBack, isFromMail);
        orgaAdapter = new SelectContactAdapter(this, resultMap, mSelectCallBack, isFromMail);
        contactAdapter = new SelectContactMyDepartmentAdapter(this, resultMap, mSelectCallBack, isFromMail, false);
        deptAdapter = new SelectContactMyDepartmentAdapter(this, resultMap, mSelectCallBack, isFromMail, true);
        // Posts handler message 0, so the favourites and root organization are built on a later
        // turn of the main loop, after onCreate returns.
        loadData(DB_SRC);

    }

    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
        // Preselected contacts are applied here rather than in onCreate, after the avatar strip
        // and adapters exist.
        doAddSelectView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching pairs with the attach in onCreate, so the observer never calls into views of a
        // destroyed activity.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
    }

    /**
     * Shows the organization failure view; the flag chooses whether the breadcrumb stays visible.
     */
    private void showLoadOrgaFailed(boolean isShowNavi) {
        if (isShowNavi) {
            hsvOrgaInfo.setVisibility(View.VISIBLE);
            viewHsv.setVisibility(View.VISIBLE);
        } else {
            hsvOrgaInfo.setVisibility(View.GONE);
            viewHsv.setVisibility(View.GONE);
        }
        lvOrgaListInfo.setVisibility(View.GONE);
        llLoadingOrga.setVisibility(View.GONE);
        llLoadFailedOrga.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the tree panel and hides the main menu, search panel and failure view; isShow
     * picks spinner over list, isShowNavi shows the breadcrumb.
     */
    private void showLoadOrga(boolean isShow, boolean isShowNavi) {
        llMainInfo.setVisibility(View.GONE);
        llMainLoadInfo.setVisibility(View.GONE);
        llOrgaTree.setVisibility(View.VISIBLE);
        llSearchInfo.setVisibility(View.GONE);
        llLoadFailedOrga.setVisibility(View.GONE);


        if (isShowNavi) {
            hsvOrgaInfo.setVisibility(View.VISIBLE);
            viewHsv.setVisibility(View.VISIBLE);
        } else {
            hsvOrgaInfo.setVisibility(View.GONE);
            viewHsv.setVisibility(View.GONE);
        }

        if (isShow) {
            lvOrgaListInfo.setVisibility(View.GONE);
            llLoadingOrga.setVisibility(View.VISIBLE);
        } else {
            lvOrgaListInfo.setVisibility(View.VISIBLE);
            llLoadingOrga.setVisibility(View.GONE);
        }
    }

    /**
     * isXiaoyiFriend makes item clicks, the editor action, doBack and doReload use friend-list
     * behaviour; isMyDep hides the breadcrumb when the search box gains focus and makes doReload
     * fetch the department again.
     */
    private boolean isXiaoyiFriend, isMyDep;
    /**
     * Set when a sub-organization was opened from the department tree, so doBack at the first
     * breadcrumb level goes back to deptAdapter instead of the main menu.
     */
    private boolean isMyDepOrg;

    /**
     * Returns to the main menu and leaves friend mode, restoring the title and the confirm button.
     */
    private void showMainOrga() {
        llMainInfo.setVisibility(View.VISIBLE);
        llMainLoadInfo.setVisibility(View.GONE);
        llOrgaTree.setVisibility(View.GONE);
        llSearchInfo.setVisibility(View.GONE);
        isXiaoyiFriend = false;

        tvTitle.setText("选择联系人");
        llOk.setVisibility(View.VISIBLE);

        CommonUtil.hideInputMethod(mContext, etSearch);
    }

    /**
     * Shows the search result list with the no-result text and the overlay hidden.
     */
    private void showSearch(boolean isShow) {
        llSearchInfo.setVisibility(View.VISIBLE);
        llSearchInfo.setVisibility(View.VISIBLE);
        tvNoSearchResult.setVisibility(View.GONE);
        viewSearchBg.setVisibility(View.GONE);
        lvSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the search panel with only the no-result text.
     */
    private void showSearchFailed() {
        llSearchInfo.setVisibility(View.VISIBLE);
        tvNoSearchResult.setVisibility(View.VISIBLE);
        viewSearchBg.setVisibility(View.GONE);
        lvSearch.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        llMainLoadInfo.setVisibility(View.VISIBLE);
        llSearchInfo.setVisibility(View.GONE);
        llMainLoading.setVisibility(View.GONE);
        llMainLoadFailed.setVisibility(View.VISIBLE);
    }

    /**
     * Each preselected contact is selected under its tele, and the button is refreshed once after
     * the loop.
     */
    private void doAddSelectView() {
        if (selectContactInfoList != null && selectContactInfoList.size() > 0) {
            for (ContactInfo contactInfo : selectContactInfoList) {
                // The callback's result is ignored, so a contact refused by a limit or already
                // chosen is skipped without any further step.
                mSelectCallBack.onSelected(contactInfo.tele, contactInfo);
            }
            mSelectCallBack.refreshView();
        }
    }

    /**
     * All four adapters draw their check boxes from the shared resultMap, so any selection change
     * must reach each of them.
     */
    private void notifyAdapterChange() {
        orgaAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetChanged();
        deptAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one breadcrumb label unless an entry with the same tag is already anywhere on the
     * path. The newest label is drawn in cor2 and the earlier ones in cor4; clicking label k trims
     * everything after k and reloads k.
     */
    private void addNavigationItem(final ContactOrganization org) {
        if (org != null) {
            for (ContactOrganization temp : listOrga) {
                if (temp.getTag().equals(org.getTag())) {
                    return;
                }
            }

            // j is both the new label's index and its tag, which keeps tags equal to positions in
            // textViewList and listOrga.
            int j = textViewList.size();

            TextView tv = new TextView(mContext);
            tv.setTag(j);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setText(org.getName());
            tv.setTextColor(getResources().getColor(R.color.cor2));
            tv.setIncludeFontPadding(false);
            tv.setSingleLine(true);

            int oneDp2Px = Utility.dip2px(mContext, 1);
            // The first label gets 16dp left padding and an arrow; later labels get 5dp, start
            // without an arrow, and give their predecessor one.
            if (j == 0) {
                tv.setPadding(oneDp2Px * 16, 0, 0, 0);
                showTextViewRightIcon(tv);
            } else {
                tv.setPadding(oneDp2Px * 5, 0, 0, 0);
                hideTextViewRightIcon(tv);
                showTextViewRightIcon(textViewList.get(j - 1));
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example on a path A > B > C: clicking A gives index 0 and n 2, so C then B
                    // are removed, A becomes current and is reloaded. Clicking the last label does
                    // nothing.
                    int index = (Integer) v.getTag();
                    int n = textViewList.size() - 1;
                    if (index != n) {
                        // Removal runs from the end down so both lists stay aligned and remaining
                        // tags still equal their positions.
                        for (int i = n; i > index; i--) {
                            llOrgaText.removeView(textViewList.get(i));
                            textViewList.remove(i);
                            listOrga.remove(i);
                        }
                        textViewList.get(index).setTextColor(mContext.getResources().getColor(R.color.cor2));
                        // The first label keeps its arrow; any other label loses it once it is the
                        // last one.
                        if (index > 0) {
                            hideTextViewRightIcon(textViewList.get(index));
                        }
                        // Only the breadcrumb is trimmed here; the list changes when the observer
                        // accepts the load for this tag.
                        loadOrg(listOrga.get(index).getTag(), listOrga.get(index).getName());
                        lvOrgaListInfo.setSelection(0);
                    }
                }
            });

            // Earlier labels are greyed before the new one is added, so only the newest stays
            // highlighted.
            for (int i = 0; i < textViewList.size(); i++) {
                textViewList.get(i).setTextColor(mContext.getResources().getColor(R.color.cor4));
            }

            textViewList.add(tv);
            listOrga.add(org);
            llOrgaText.addView(tv);
            setScrollerPosition(llOrgaText);
        }
    }

    /**
     * Puts the arrow drawable on the right of a label with 5dp between text and arrow.
     */
    private void showTextViewRightIcon(TextView tv) {
        int oneDp2Px = Utility.dip2px(mContext, 1);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.address_icon_next), null);
        tv.setCompoundDrawablePadding(oneDp2Px * 5);
    }

    /**
     * Removes every compound drawable from the label.
     */
    private void hideTextViewRightIcon(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Posting waits for layout so the measured width of the content includes the new child;
     * HorizontalScrollView clamps scrollTo to its range, so scrolling to the content width reaches
     * the right end.
     */
    private void setScrollerPosition(final LinearLayout layout) {

        final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
        // The parent cast requires the layout to sit directly in a HorizontalScrollView.
        hsView.post(new Runnable() {
            @Override
            public void run() {
                int hswidth = hsView.getChildAt(0).getMeasuredWidth();
                hsView.scrollTo(hswidth, 0);
            }
        });

    }

    /**
     * Adds a 41dp avatar with an 8dp left margin, tagged with the contact's tele so a click can
     * pass it to onUndoSelected. The first avatar also drops the search icon and narrows the
     * search field's padding.
     */
    private void addPicItem(final ContactInfo contact) {
        RoundImageView imageView = new RoundImageView(mContext);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int oneDp2Px = Utility.dip2px(mContext, 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(41 * oneDp2Px, 41 * oneDp2Px);
        // Read before the put below, so 0 means this is the first avatar.
        int j = imageViewMap.size();
        if (j == 0) {
            lp.leftMargin = 8 * oneDp2Px;
            framePicView.setPadding(8 * oneDp2Px, 0, 0, 0);
            etSearch.setPadding(9 * oneDp2Px, 0, 0, 3 * oneDp2Px);
            etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            lp.leftMargin = 8 * oneDp2Px;
        }
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) v.getTag();

                if (mSelectCallBack.onUndoSelected(uid) == SelectResultType.SUCCESS) {
                    mSelectCallBack.refreshView();
                }
            }
        });
        // Keyed by tele, the same key that callers use in resultMap, so removePicItem finds the
        // view by that uid.
        imageViewMap.put(contact.tele, imageView);
        uidList.add(contact.tele);
        llPicView.addView(imageView);
        contact.showAvatar(imageView, mContext);
        imageView.setTag(contact.tele);
        // When the sixth avatar goes in, the strip is capped at six slots of 49dp (41dp avatar
        // plus 8dp margin); at 3px per dp that is 49 × 3 × 6 = 882px, and further avatars scroll.
        if (isFirstGetWidth && imageViewMap.size() > 5) {
            scrollViewMinWidth = 49 * oneDp2Px * 6;
            ((HorizontalScrollView) llPicView.getParent()).getLayoutParams().width = scrollViewMinWidth;
            isFirstGetWidth = false;
        }
        setScrollerPosition(llPicView);
    }

    /**
     * Removes the avatar for the uid from the strip and both indexes; when none remain the search
     * field gets its icon and wider padding back.
     */
    private void removePicItem(String uid) {
        ImageView temp = imageViewMap.get(uid);
        llPicView.removeView(temp);
        imageViewMap.remove(uid);
        uidList.remove(uid);

        // Padding values are the reverse of those set for the first avatar in addPicItem.
        if (imageViewMap.size() == 0) {
            framePicView.setPadding(0, 0, 0, 0);
            int oneDp2Px = Utility.dip2px(mContext, 1);
            etSearch.setPadding(16 * oneDp2Px, 0, 0, 3 * oneDp2Px);
            etSearch.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.public_icon_content_search), null, null, null);
        }

        // getWidth still reflects the last layout, with the removed avatar; once that is within
        // the cap the strip returns to wrap_content and the cap can be set again.
        int i = llPicView.getWidth();
        if (i <= scrollViewMinWidth) {
            isFirstGetWidth = true;
            ((HorizontalScrollView) llPicView.getParent()).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Clears only the avatar strip and its two indexes; resultMap stays as it is.
     */
    private void clearPicLayout() {
        llPicView.removeAllViews();
        imageViewMap.clear();
        uidList.clear();
    }

    /**
     * Touching the overlay closes the keyboard and the search panel; returning true keeps the
     * touch from reaching views below.
     */
    private void touchEvent() {
        viewSearchBg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod(etSearch);
                etSearch.clearFocus();
                viewSearchBg.setVisibility(View.GONE);
                llSearchInfo.setVisibility(View.GONE);
                return true;
            }
        });

    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    private void hideInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Undoes the backspace highlight: onKeyDown dims the newest avatar to 0.8 alpha as a first
     * step, and this sets it back to 1 when the text changes or focus leaves.
     */
    private void hideLastIconShadow() {
        int i = imageViewMap.size();
        if (i > 0) {
            ImageView temp = imageViewMap.get(uidList.get(i - 1));
            temp.setAlpha(1f);
        }
    }

    /**
     * Installs the focus, editor-action and text listeners of the search box.
     */
    private void setSearchMode() {
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String key = etSearch.getText().toString().trim();
                // Focus with an empty box shows the overlay, and the breadcrumb too unless the
                // department tree is shown; losing focus or having text hides the overlay.
                if (hasFocus && TextUtils.isEmpty(key)) {
                    if (!isMyDep) {
                        hsvOrgaInfo.setVisibility(View.VISIBLE);
                    }
                    viewSearchBg.setVisibility(View.VISIBLE);
                } else {
                    viewSearchBg.setVisibility(View.GONE);
                    hideLastIconShadow();
                }
            }
        });

        // In friend mode any editor action with a non-blank key searches friends; otherwise only
        // an action carrying an Enter key event searches contacts. Both clear earlier rows and ask
        // for the first 20, and returning false leaves the action to its default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isXiaoyiFriend) {
                    if (!(mSearchKey == null || TextUtils.isEmpty(mSearchKey.trim()))) {
                        currentSearchResultList.clear();
                        searchXiaoyi(0, 20);
                    }

                } else {
                    // Actions from the keyboard's own action button may arrive with a null event,
                    // so this branch searches only when a key event is present.
                    if (event != null) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (!(mSearchKey == null || TextUtils.isEmpty(mSearchKey.trim()))) {
                                currentSearchResultList.clear();
                                searchContact(0, 20);
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Tracks the search text; mSearchKey keeps the text untrimmed and is read by the editor
        // action, onKeyDown and load-more.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text sets isLastEditChar, so the next backspace on an empty box only
                // clears the flag instead of touching an avatar.
                if (etSearch.getText().toString().trim().length() >= 1) {
                    isLastEditChar = true;
                } else {
                    viewSearchBg.setVisibility(View.GONE);
                }
                hideLastIconShadow();
                // Every keystroke replaces mSearchKey, while preKey keeps the key of the last
                // submitted search.
                mSearchKey = s.toString();
            }
        });
    }

    /********************************** tree mode start ********************************************/

    /**
     * 搜索: 获取选中的search 列表
     *
     * @return List<Node> 无选中节点时为空列表
     */
    public List<Node> getSelectedSearchResult() {
        List<Node> nodes = new ArrayList<Node>();
        // Each element is read through the list's current adapter, which must be a
        // ContactTreeAdapter for the casts to succeed; a list without an adapter yields the empty
        // list.
        if ((ContactTreeAdapter) lvSearch.getAdapter() != null) {
            for (int i = 0; i < ((ContactTreeAdapter) lvSearch.getAdapter()).getSeletedNodes().size(); i++) {
                nodes.add(((ContactTreeAdapter) lvSearch.getAdapter()).getSeletedNodes().get(i));
            }
        }
        return nodes;
    }

    /**
     * Load-more asks for the next 20 rows starting at the count already shown. Both branches
     * request preKey, since they differ only when mSearchKey differs from it; so after searching
     * li and typing lin without submitting, paging still fetches li from row 20.
     */
    private void buildSearchListener() {
        lvSearch.setPullRefreshEnable(false);
        lvSearch.setPullLoadEnable(true);
        lvSearch.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Results of the paging request come back through the observer's search callback,
                // which appends them.
                if (preKey.equals(mSearchKey)) {
                    ContactsUtil.getInstance(mContext).searchContactFromServer(mSearchKey, currentSearchResultList.size(), 20);
                } else {
                    ContactsUtil.getInstance(mContext).searchContactFromServer(preKey, currentSearchResultList.size(), 20);
                }

            }
        });
    }

    /*
     * 获取从其他Activity传递过来的参数
     */
    private void getDataFromActivity() {
        // Runs before any collection exists, so it may only touch views and fields set from the
        // intent. finish() only schedules closing; the rest of init still runs afterwards.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing code leaves -1, which finishes the activity below.
        mRequestFrom = intent.getIntExtra(INTENT_REQUEST_FROM_KEY, -1);

        // The friend entry and its divider appear only when the caller asks for them.
        if (intent.getBooleanExtra(SelectContactTreeNewActivity.INTENT_IS_SHOW_XIAOYI, false)) {
            llMineFriend.setVisibility(View.VISIBLE);
            viewMineDept.setVisibility(View.VISIBLE);
        } else {
            llMineFriend.setVisibility(View.GONE);
            viewMineDept.setVisibility(View.GONE);
        }


        // For every other caller the confirm button starts disabled until refreshView sees a pick.
        if (mRequestFrom == -1) {
            finish();
        } else {
            // An interest group may be confirmed with nobody chosen, so its button starts enabled.
            if (mRequestFrom == REQ_FROM_INTERESTS_GROUP) {
                tvOk.setAlpha(1f);
                llOk.setEnabled(true);
                tvOk.setTextColor(getResources().getColor(R.color.cor1));
            } else {
                llOk.setEnabled(false);
                tvOk.setAlpha(0.6f);
                tvOk.setTextColor(getResources().getColor(R.color.cor1));
            }
            switch (mRequestFrom) {
                case REQ_FROM_MESSAGE_GROUP:
                case REQ_FROM_MESSAGE_1V1:
                case REQ_FROM_MESSAGE_REPLY:
                    // && binds tighter than ||, so this holds for reply, or for single chat with a
                    // forward_message extra; those show the group entry only without a
                    // contribution_id, and plain group callers keep the layout's visibility.
                    if (mRequestFrom == REQ_FROM_MESSAGE_REPLY || mRequestFrom == REQ_FROM_MESSAGE_1V1 && getIntent().getStringExtra("forward_message") != null) {
                        if (getIntent().getStringExtra("contribution_id") == null) {
                            llSelectGroup.setVisibility(View.VISIBLE);
                            viewSelectGroup1.setVisibility(View.VISIBLE);
                            viewSelectGroup.setVisibility(View.VISIBLE);
                        } else {
                            llSelectGroup.setVisibility(View.GONE);
                            viewSelectGroup1.setVisibility(View.GONE);
                            viewSelectGroup.setVisibility(View.GONE);
                        }
                    }


                    break;
                case REQ_FROM_MAIL_TO:
                case REQ_FROM_MAIL_CC:
                case REQ_FROM_MAIL_BCC:
                    isFromMail = true;
                    llSelectGroup.setVisibility(View.GONE);
                    viewSelectGroup1.setVisibility(View.GONE);
                    viewSelectGroup.setVisibility(View.GONE);
                    break;
                case REQ_FROM_MESSAGE_FORWARD:
                    llSelectGroup.setVisibility(View.VISIBLE);
                    viewSelectGroup1.setVisibility(View.VISIBLE);
                    viewSelectGroup.setVisibility(View.VISIBLE);
                    // Forward callers hand in their earlier picks, which onResume selects again.
                    selectContactInfoList = intent.getParcelableArrayListExtra(SelectContactTreeNewActivity.SELECTED_CONTACT_LIST);
                    break;
                case REQ_FROM_TASKFLOW:
                    selectContactInfoList = intent.getParcelableArrayListExtra(SelectContactTreeNewActivity.SELECTED_CONTACT_LIST);
                    llSelectGroup.setVisibility(View.GONE);
                    viewSelectGroup1.setVisibility(View.GONE);
                    viewSelectGroup.setVisibility(View.GONE);
                    break;
                default:
                    llSelectGroup.setVisibility(View.GONE);
                    viewSelectGroup1.setVisibility(View.GONE);
                    viewSelectGroup.setVisibility(View.GONE);
                    break;
            }

            mForwardMessage = intent.getStringExtra("forward_message");
            // May be null when the caller sends no list; initData replaces null with an empty
            // list.
            mSelectedPhoneList = intent.getStringArrayListExtra(SELECTED_UID_LIST);

            // A caller-supplied title wins; otherwise the default select-contacts title is used.
            String titleName = intent.getStringExtra("titleName");
            if (!TextUtils.isEmpty(titleName)) {
                tvTitle.setText(titleName);
            } else {
                tvTitle.setText(R.string.select_contacts_list);
            }
        }
    }

    /**
     * Used only for delayed UI work such as hiding the search or finishing after a chat is opened;
     * loading steps go through handler.
     */
    private Handler mHandler = new Handler();

    /*
     * 加载本地数据库中的联系人并加载完后刷新
     */
    private void loadData(int type) {
        // Posting what = 0 defers the database work to a later turn of the main loop instead of
        // running it inside onCreate.
        Message msg = handler.obtainMessage();
        msg.arg1 = type;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /*
     * 加载部门下的联系人
     */
    private void loadOrg(String orgId, String orgName) {
        // The result is shown only if its tag matches the last breadcrumb entry, so callers add or
        // trim the breadcrumb before requesting.
        ContactsUtil.getInstance(mContext).loadDataByOrgIdFromServer(orgId, orgName);

    }
    /** 加载我的部门下的联系人 **/
    private void loadMyDepartment() {
        // Sends the profile's department ids and names; the observer's department callback shows
        // the result.
        ContactsUtil.getInstance(this).loadMyDepartmentFromServer(ProfileDO.getInstance().getDepartmentIds(), ProfileDO.getInstance().getDepartmentName());
    }
    /** 加载小移好友**/
    private void loadXiaoyiFriend(){
        // Shows the spinner, then replaces the list adapter with a CommonSelectAdapter of friends
        // on success or shows the failure view on error.
        showOrganizationLoading(true);
        ContactsUtil.getInstance(mContext).getFriendListFromServer(new IBaseListener() {

            @Override
            public void onSuccess(Object obj) {
                showOrganizationLoading(false);
                friendList = (List<FriendsListInfoBean>) obj;
                // With no friends only a toast appears, the spinner is hidden and the list keeps
                // its previous adapter.
                if(friendList.size()   == 0){
                    ToastUtil.showMessage(mContext, "暂无好友");
                }else{
                    friendAdapter = new CommonSelectAdapter(mContext, friendList,true);
                    lvOrgaListInfo.setAdapter(friendAdapter);
                    friendAdapter.notifyDataSetChanged();
                    showLoadOrga(false, false);
                }

            }

            @Override
            public void onFail(Object obj) {
                showLoadOrgaFailed(false);
            }
        });
    }

    /**
     * Hides the result list and shows the overlay while the request runs; the observer's search
     * callback shows the rows.
     */
    private void searchContact(int start, int count) {
        lvSearch.setVisibility(View.GONE);
        viewSearchBg.setVisibility(View.VISIBLE);
        // Remembers the submitted key so onLoadMore keeps paging this search even if the box
        // changes.
        preKey = mSearchKey;
        ContactsUtil.getInstance(mContext).searchContactFromServer(mSearchKey, start, count);
    }
    /**
     * Friend search results go into lvOrgaListInfo with a new CommonSelectAdapter, not into the
     * search list; a failure shows the no-result view.
     */
    private IBaseListener searchListener = new IBaseListener() {
        @Override
        public void onSuccess(Object obj) {
            friendSearchList = (List<FriendsListInfoBean>) obj;
            showOrganizationLoading(false);
            if(friendSearchList.size()   == 0){
                ToastUtil.showMessage(mContext, "暂无好友");
            }else{
                CommonSelectAdapter friendAdapter = new CommonSelectAdapter(mContext, friendSearchList,true);
                lvOrgaListInfo.setAdapter(friendAdapter);
                friendAdapter.notifyDataSetChanged();
                showLoadOrga(false, false);
            }
        }

        @Override
        public void onFail(Object obj) {
            showOrganizationLoading(false);
            showLoadOrga(false, false);
            showSearchFailed();
        }
    };
    /**
     * Searches friends with the current box text and hands the result to searchListener.
     */
    private void searchXiaoyi(int start, int count){
        lvSearch.setVisibility(View.GONE);
        viewSearchBg.setVisibility(View.VISIBLE);
        CommonUtil.hideInputMethod(mContext, etSearch);
        ContactsUtil.getInstance(mContext).searchXiaoyiFriend(mSearchKey,start,count,searchListener);
    }

    /**
     * Binds an organization already loaded and appends its breadcrumb; the adapter is set only if
     * the list has none.
     */
    private void loadCompany(ContactOrganization org) {
        if (org != null) {
            orgaAdapter.bindData(org);
            if (lvOrgaListInfo.getAdapter() == null) {
                lvOrgaListInfo.setAdapter(orgaAdapter);
            }
            orgaAdapter.notifyDataSetChanged();
            addNavigationItem(org);
        }
    }

    /**
     * Both lists are cleared with the labels so they stay index-aligned.
     */
    private void clearNavigationData() {
        llOrgaText.removeAllViews();
        textViewList.clear();
        listOrga.clear();
    }

    /**
     * Message 0 builds the favourites tree from the local database and chains message 2, which
     * shows the root organization and the main menu; message 1 requests the department from the
     * server.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // departmentList holds at most the favourites organization here.
                    departmentList.clear();
                    getCollectListData();
                    if (collectOrg != null) {
                        departmentList.add(collectOrg);
                        hasCollectContact = true;
                    }
                    // Read now so the later department response has objects to fill by tag.
                    departmentOrg = ContactsUtil.getInstance(mContext).getMyDepartment();
                    rootNode = new Node("我的部门");
                    // With no top-level contacts, the favourites organization becomes the only
                    // child and its contacts its children; hasCollectContact, set just above,
                    // marks those contact nodes.
                    addChildrenNodes(rootNode, null, departmentList);
                    contactAdapter.setCollapseNode(rootNode, 2);
                    if (lvCollectInfo.getAdapter() == null) {
                        lvCollectInfo.setAdapter(contactAdapter);
                    }
                    contactAdapter.notifyDataSetChanged();
                    // The tree panel is shown only briefly, since message 2 ends with
                    // showMainOrga.
                    showLoadOrga(false, false);
                    handler.sendEmptyMessage(2);
                    break;
                case 1:
                    loadMyDepartment();
                    break;
                case 2:
                    // Without a root organization, only the main menu is shown.
                    ContactOrganization rootOrg = ContactsUtil.getInstance(mContext).getRoot();
                    if (rootOrg != null) {
                        tvMainOrga.setText(rootOrg.getName());
                        orgaAdapter.bindData(rootOrg);
                        if (lvOrgaListInfo.getAdapter() == null) {
                            lvOrgaListInfo.setAdapter(orgaAdapter);
                        }
                        orgaAdapter.notifyDataSetChanged();
                        addNavigationItem(rootOrg);
                    }
                    showMainOrga();
                    break;
            }
        }
    };

    /**
     * 获取数据库的收藏列表更新本地收藏列表数据
     */
    private void getCollectListData() {
        // Builds a favourites organization from the local collect table, or leaves collectOrg null
        // when no cursor comes back or no row passes the filter. The cursor is closed once the
        // rows are read.
        ContactOrganization org = null;
        Cursor contactCursor = getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null, null, null, null);
        if (contactCursor != null) {
            org = new ContactOrganization();
            org.setName(getString(R.string.commoncontacts));
            List<ContactInfo> contactList = new ArrayList<ContactInfo>();
            contactCursor.moveToFirst();
            while (!contactCursor.isAfterLast()) {
                ContactInfo contact = ContactsUtil.getInstance(mContext).getCollectInfoFromCursor(contactCursor);
                // A row is kept only when ContactsUtil reports it visible, its imacct is not the
                // one fixed account excluded here, and it has a name.
                if (ContactsUtil.getInstance(SelectContactTreeNewActivity.this).getContactVisibility(contact.position, contact.organization_path) && !"msggw1@pubacct.li726-26".equals(contact.imacct) && !TextUtils.isEmpty(contact.name)) {//过滤管理员回复的mssgw联系人
                    contactList.add(contact);
                }
                contactCursor.moveToNext();
            }
            // contactList is created above and cannot be null, so only the size test matters.
            if (contactList != null && contactList.size() == 0) {
                org = null;
            } else {
                org.setContactList(contactList);
            }
        }

        this.collectOrg = org;
        if (contactCursor != null) {
            contactCursor.close();
        }
    }

    /**
     *
     * @param parent 父节点
     * @param contactList 收藏信息列表
     * @param list 部门列表
     */
    private void addChildrenNodes(Node parent, List<ContactInfo> contactList, List<ContactOrganization> list) {
        // Builds the tree depth-first: a parent's contacts come first, then its sub-organizations,
        // each recursing into its own contacts and sub-organizations. Example: 2 contacts and 1
        // sub-organization under a parent make three children, of which only the sub-organization
        // is marked last.
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                ContactInfo contactInfo = contactList.get(i);
                Node node;
                // The five-argument constructor is used only while hasCollectContact is set, that
                // is, for the favourite contacts.
                if (hasCollectContact) {
                    node = new Node(contactInfo.name, contactInfo.position_name, true, contactInfo, true);
                } else {
                    node = new Node(contactInfo.name, contactInfo.position_name, true, contactInfo);
                }

                // The last contact is marked last only when no sub-organizations follow it.
                if (i == contactList.size() - 1 && (list == null || list.size() == 0)) {
                    node.setIsLast(true);
                }

                parent.add(node);
                node.setParent(parent);
            }
            // Cleared after the first contact list, so deeper contacts use the plain constructor.
            hasCollectContact = false;
        }

        // The last sub-organization is always marked last.
        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                ContactOrganization organization = list.get(j);
                Node node = new Node(organization.getName(), false);
                node.setOrganization(organization);

                parent.add(node);
                node.setParent(parent);

                if (j == list.size() - 1) {
                    node.setIsLast(true);
                }

                // Recursion ends at organizations whose contact and sub-organization lists are
                // null.
                addChildrenNodes(node, organization.getContactList(), organization.getOrganizationList());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In friend mode every click, from any list, opens the phone choice for that friend.
        if(isXiaoyiFriend){
            showPhoneList(view, position);
        }else {
            ContactBaseAdapter adapter;
            // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so
            // the adapter is unwrapped before its type is read.
            if (parent.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (ContactBaseAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (ContactBaseAdapter) parent.getAdapter();
            }
                if (adapter.getType() == AdapterType.SEARCH_CONTACT) {
                    // Search rows are passed with position - 1 so the first list position does not
                    // count as a row.
                    adapter.onItemClick(parent, view, position - 1);
                } else if (adapter.getType() == AdapterType.SELECT_CONTACT) {
                    adapter.onItemClick(parent, view, position);
                    // After the adapter handles the click, a change of current organization adds a
                    // breadcrumb label and requests that level; orgTag and orgName are kept for
                    // doReload.
                    ContactOrganization org = ((SelectContactAdapter)adapter).getCurrentOrg();
                    if (!org.getTag().equals(listOrga.get(listOrga.size() - 1).getTag())){
                        addNavigationItem(org);
                        loadOrg(org.getTag(), org.getName());// 加载公司数据
                        orgTag = org.getTag();
                        orgName = org.getName();
                    }
                } else if (adapter.getType() == AdapterType.MY_DEPARTMENT) {
                    // Department tree: leaves toggle a contact, level-1 nodes expand or collapse,
                    // and deeper organizations open in the tree panel.
                    Node node = ((SelectContactMyDepartmentAdapter)parent.getAdapter()).getSeletedNode(position);
                    if (node != null) {
                        if (node.isLeaf()) {
                            adapter.onItemClick(parent, view, position);
                        } else {
                            if (node.getLevel() == 1) {
                                ((SelectContactMyDepartmentAdapter)parent.getAdapter()).expandOrCollapse(position);// 目录展开或收起
                            }else{
                                // A department sub-organization starts a fresh one-entry
                                // breadcrumb and sets isMyDepOrg so doBack returns to the
                                // department tree.
                                isMyDepOrg = true;
                                llMainInfo.setVisibility(View.GONE);
                                viewSearchBg.setVisibility(View.VISIBLE);
                                ContactOrganization subOrg = node.getOrganization();
                                clearNavigationData();
                                addNavigationItem(subOrg);
                                loadOrg(subOrg.getTag(), subOrg.getName());// 加载部门数据
                                orgTag = subOrg.getTag();
                                orgName = subOrg.getName();
                            }
                        }
                    }
                }
        }
    }
    /**
     * Checks in order: friend mode with search open closes the search; friend mode returns to the
     * main menu; an open search closes; the main menu cancels and finishes; the tree panel steps
     * back one level; any other state cancels and finishes.
     */
    public void doBack() {
        if(isXiaoyiFriend && isShowingSearchLayout()){
            llSearchInfo.setVisibility(View.GONE);
            viewSearchBg.setVisibility(View.GONE);
            etSearch.setText("");
            etSearch.clearFocus();

            CommonUtil.hideInputMethod(mContext, etSearch);
        }
       else if(isXiaoyiFriend){
            showMainOrga();
        }else if (isShowingSearchLayout()) {
            llSearchInfo.setVisibility(View.GONE);
            viewSearchBg.setVisibility(View.GONE);
            etSearch.setText("");
            etSearch.clearFocus();
            CommonUtil.hideInputMethod(mContext, etSearch);
        } else {
            if (llMainInfo.getVisibility() == View.VISIBLE) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (llOrgaTree.getVisibility() == View.VISIBLE) {
                // At the first breadcrumb level, back returns to the department tree when it was
                // opened from there, otherwise to the main menu.
                if (listOrga.size() <= 1) {
                    if(isMyDepOrg){
                        lvOrgaListInfo.setAdapter(deptAdapter);
                        deptAdapter.notifyDataSetChanged();
                        isMyDepOrg = false;
                    }else{
                        hsvOrgaInfo.setVisibility(View.VISIBLE);
                        llOrgaText.setVisibility(View.VISIBLE);
                        viewHsv.setVisibility(View.VISIBLE);
                        showMainOrga();
                        tvTitle.setText(R.string.select_contacts_list);
                    }
                } else {
                    // Example on a path A > B > C: C's label is removed, B becomes current, and
                    // orgaAdapter is rebound to B's stored children without a server request.
                    int i = textViewList.size() - 1;
                    llOrgaText.removeView(textViewList.get(i));
                    textViewList.remove(i);
                    listOrga.remove(i);
                    int j = i - 1;
                    textViewList.get(j).setTextColor(mContext.getResources().getColor(R.color.cor2));
                    if (j > 0) {
                        hideTextViewRightIcon(textViewList.get(j));
                    }

                    orgaAdapter.bindData(listOrga.get(j));
                    orgaAdapter.notifyDataSetChanged();
                    lvOrgaListInfo.setSelection(0);
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
/***********************************************************************************************/

    @Override
    protected void onPause() {
        // Clearing focus runs the focus listener, which hides the overlay and undoes the avatar
        // highlight.
        super.onPause();
        // onPause also reports to UEProbAgent below.
        if (etSearch.hasFocus()) {
            etSearch.clearFocus();
        }
        UEProbAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through doBack; since false is returned for every key, no key is marked
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {

            // Each DEL reaching here with a blank box and the flag clear works on the newest
            // avatar: the first dims it to 0.8 alpha, the next deselects it. After typing, the
            // first such DEL only clears the flag.
            if (TextUtils.isEmpty(etSearch.getText().toString().trim()) && !isLastEditChar) {
                int i = imageViewMap.size();
                if (i > 0) {

                    ImageView icon = imageViewMap.get(uidList.get(i - 1));
                    // The exact value set below marks the avatar as armed for removal.
                    if (icon.getAlpha() == 0.8f) {
                        if (mSelectCallBack.onUndoSelected(uidList.get(i - 1)) == SelectResultType.SUCCESS) {
                            mSelectCallBack.refreshView();
                        }
                    } else {
                        icon.setAlpha(0.8f);
                    }
                    setScrollerPosition(llPicView);
                }
            }
            // A blank box clears the flag so the next DEL may arm an avatar.
            if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                isLastEditChar = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // A blank key returns without searching; otherwise earlier rows are cleared and the
            // first 20 are requested.
            if (mSearchKey == null || TextUtils.isEmpty(mSearchKey.trim())) {
                return false;
            }
            currentSearchResultList.clear();
            searchContact(0, 20);
        }
        return false;
    }

    public void onClickEmptyView(View v) {

    }

    public void doNothing(View v) {

    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog result;
        // Builds the subject dialog, the group-creation progress dialog and the invite progress
        // dialog; other ids go to the platform.
        if (id == DIALOG_ID_GROUP_SUBJECT) {
            // showDialog(DIALOG_ID_GROUP_SUBJECT, bundle) will run here
            final Dialog dialog = new Dialog(SelectContactTreeNewActivity.this, R.style.Theme_CustomDialog1);
            LayoutInflater inflater = LayoutInflater.from(SelectContactTreeNewActivity.this);
            final View dialogView = inflater.inflate(R.layout.dialog_message_input_group_subject, null);
            dialog.setContentView(dialogView);
            final EditText etSubjectView = (EditText) dialogView.findViewById(R.id.et_subject);
            etSubjectView.setText("");

            Button okButton = (Button) dialogView.findViewById(R.id.dialog_ok_btn);

            // Counts with StringUtils.getCharacterNum against 60; an insertion that would pass 60
            // is dropped whole and a toast is shown, not cut to fit.
            InputFilter[] filters = {new InputFilter.LengthFilter(60) {//one Chinese is 2 characters
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int destLen = StringUtils.getCharacterNum(dest.toString());
                    int sourceLen = StringUtils.getCharacterNum(source.toString());
                    if (destLen + sourceLen > 60) {
                        Toast.makeText(SelectContactTreeNewActivity.this, "群名称最多输入30个字！", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                    return source;
                }
            }};
            etSubjectView.setFilters(filters);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String subject = etSubjectView.getEditableText().toString();
                    // A blank or whitespace-only subject keeps the dialog open with a toast.
                    if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())) {
                        Toast.makeText(SelectContactTreeNewActivity.this, R.string.toast_can_use_empty_subject, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Dismissing also runs the dismiss listener, which removes this dialog.
                    dialog.dismiss();

                    // hide the input method
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);

                    // The progress dialog is dismissed by createGroup's listener on success or
                    // failure.
                    showDialog(DIALOG_ID_GROUP_PROGRESS);

                    // The address array comes from the Bundle of this showing.
                    createGroup(subject, args.getStringArray("address_array"));
                }
            });

            Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            // Made anew at each showing, so that it takes the addresses of the new selection.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    removeDialog(DIALOG_ID_GROUP_SUBJECT);
                }
            });
            result = dialog;
        } else if (id == DIALOG_ID_GROUP_PROGRESS) {
            // showDialog(DIALOG_ID_GROUP_PROGRESS) will run here
            result = DialogFactory.getLoadingDialog(SelectContactTreeNewActivity.this,
                    getString(R.string.dialog_title_create_group_progress), false, null);
        } else if (id == DIALOG_ID_ADD_PROGRESS) {
            // showDialog(DIALOG_ID_ADD_PROGRESS) will run here
            result = DialogFactory.getLoadingDialog(SelectContactTreeNewActivity.this,
                    "正在邀请联系人加入群聊…", false, null);
        } else {
            // Unknown ids get the platform's default, which is null for ids it does not handle.
            result = super.onCreateDialog(id, args);
        }

        return result;
    }

    /**
     * Also used as the request code for the group lists started by selectGroup, which
     * onActivityResult checks.
     */
    private final int DIALOG_ID_GROUP_SUBJECT = 1000;
    private final int DIALOG_ID_GROUP_PROGRESS = 1001;
    private final int DIALOG_ID_ADD_PROGRESS = 1002;
    /**
     * Selected addresses shared between doOk and the asynchronous group listeners; group flows
     * store entries as tele, a space, then name, and the listeners take the name with split("
     * ")[1].
     */
    private String[] addresses;
    /**
     * Group subject kept for the creation message and the opened chat.
     */
    private String mysubject;
    private StringBuilder builder;

    /**
     * 邀请成员入群成功后更新本地群成员
     */
    MessageService.AddUsersListener addUsersListener = new MessageService.AddUsersListener() {

        @Override
        public void onAddUsersSuccess(String address) {
            // Rebuilds the group's member string by adding each invited address to the stored
            // _members value with a ; separator, writes it back, and caches the combined array
            // under the group's conversation id.
            ArrayList<String> newMembers = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();
            StringBuilder groupBuilder = new StringBuilder();
            Cursor cur = getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{"_members"},
                    "_contribution_id = ?", new String[]{String.valueOf(address)}, null);
            if (cur != null && cur.moveToNext()) {
                groupBuilder.append(cur.getString(0));
                String[] members = cur.getString(0).split(";");
                for (int i = 0; i < members.length; i++) {
                    newMembers.add(members[i]);
                }
            }
            if (cur != null) {
                cur.close();
            }
            // Invited names are joined with commas for the toast; inviting A and B gives a text
            // starting A,B.
            for (int i = 0; i < addresses.length; i++) {
                if (addresses[i] != null) {
                    builder.append(addresses[i].split(" ")[1] + ",");
                    groupBuilder.append(";" + addresses[i]);
                    newMembers.add(addresses[i]);
                }
            }
            // Removes the trailing comma, which needs at least one non-null address.
            builder.deleteCharAt(builder.length() - 1);

            // Stays 0 when no recipient or conversation row matches the group address.
            int conversationId = 0;
            cur = getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[]{"_id"},
                    "_address = ?", new String[]{String.valueOf(address)}, null);
            if (cur != null && cur.moveToNext()) {
                Cursor conversationCursor = getContentResolver().query(RcsContract.Conversation.CONTENT_URI, new String[]{"_id"},
                        "_recipient_id = " + cur.getInt(0), null, null);
                if (conversationCursor != null && conversationCursor.moveToNext()) {
                    conversationId = conversationCursor.getInt(0);
                }
                if (conversationCursor != null) {
                    conversationCursor.close();
                }
            }
            if (cur != null) {
                cur.close();
            }

            String[] storedMemberList = newMembers.toArray(new String[newMembers.size()]);
            ContentValues values = new ContentValues();
            // The same ; separated string is written to the group table that the member lookup
            // above reads.
            values.put("_members", groupBuilder.toString());
            getContentResolver().update(RcsContract.Group.CONTENT_URI, values, "_contribution_id = ?",
                    new String[]{String.valueOf(address)});
            // The cache gets existing members followed by the new addresses in invite order.
            MessageService.mMembersMap.put(conversationId, storedMemberList);
            ToastUtil.showMessage(mContext, builder.toString()
                    + getResources().getString(R.string.msg_msg_group_add_success).split("/")[0]);
            dismissDialog(DIALOG_ID_ADD_PROGRESS);
            finish();
        }

        @Override
        public void onAddUsersFailed(int reason) {
            // On failure the activity stays open so the user can try again.
            dismissDialog(DIALOG_ID_ADD_PROGRESS);
            ToastUtil.showMessage(mContext, R.string.msg_msg_group_add_fail);
        }
    };

    private void createGroup(String subject, String[] address) {
        // Fields, not parameters, carry the addresses and subject into the callback below.
        addresses = address;
        mysubject = subject;
        MessageService.CreateGroupListener listener = new MessageService.CreateGroupListener() {

            @Override
            public void onGroupCreateFailed(int reason) {
                dismissDialog(DIALOG_ID_GROUP_PROGRESS);
                Toast.makeText(SelectContactTreeNewActivity.this, String.format(
                        getString(R.string.toast_exception_group_chat_init_fail), String.valueOf(reason)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGroupCreateSuccess(int conversationId, String address) {
                dismissDialog(DIALOG_ID_GROUP_PROGRESS);

                StringBuilder builder = new StringBuilder();
                // Each entry must contain a space, since the name is the second part after
                // splitting; the user's own name is left out of the list.
                for (int i = 0; i < addresses.length; i++) {
                    String name = addresses[i].split(" ")[1];
                    if (!name.equals(ProfileDO.getInstance().getName())) {
                        builder.append("、" + name);
                    }
                }
                ContentValues values = new ContentValues();
                // With subject S, own name U and picks A and B, the message text lists U followed
                // by A and B.
                String content = "群聊(" + mysubject + ")创建成功,成员包括:" + ProfileDO.getInstance().getName()
                        + builder;
                values.put("_content_type", 5);
                values.put("_content", content);
                values.put("_conversation_id", conversationId);
                values.put("_read", 0);
                values.put("_send_recv", 0);
                values.put("_address", address);
                values.put("_status", 2);
                values.put("_time", MsgUtil.getCurrentTime());
                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                int convId = MessageService.getService().ensureConversationExists(
                        1, address, null, 1);
                // With no conversation id, no chat opens and the activity still finishes below.
                if (convId > 0) {
                    Cursor cursor = getContentResolver().query(
                            ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, convId),
                            Conversation.sRcsConversationColumns, null, null, null);
                    if (cursor != null) {
                        cursor.moveToNext();
                        Conversation conversation = new Conversation(cursor);
                        conversation.refresh(cursor);
                        ConversationCache.getInstance().saveConversationIfNotExist(conversation);
                        cursor.close();
                        // Members are fetched only when the conversation has none cached.
                        if (!MessageService.mMembersMap.containsKey(conversation.getId())) {
                            MessageService.getService().checkMembers(conversation.getId());
                        }
                        // Only group and reply callers open the new group chat; the reply flag
                        // differs between them.
                        switch (mRequestFrom) {
                            case REQ_FROM_MESSAGE_GROUP:
                                MessageActivity.startFromContactGroupIm(SelectContactTreeNewActivity.this, conversation, getIntent().getStringExtra("forward_message"), mysubject, false);
                                break;
                            case REQ_FROM_MESSAGE_REPLY:
                                MessageActivity.startFromContactGroupIm(SelectContactTreeNewActivity.this, conversation, getIntent().getStringExtra("forward_message"), mysubject, true);
                                break;
                        }
                    }
                }
                // Finishing is delayed 300ms after starting the chat; RESULT_OK is set only when
                // the caller sent a contactInfo extra.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getIntent().getParcelableArrayListExtra("contactInfo") != null) {
                            setResult(RESULT_OK);
                        }

                        finish();
                    }
                }, 300);
            }

        };
        MessageService.getService().createMultiUserChat(listener, subject, address);
    }

    private void showPhoneList(View view, int position) {
        // The clicked row's view carries its FriendsListInfoBean under the R.id._id tag; its id
        // selects whose details are fetched.
        final long id = ((FriendsListInfoBean)view.getTag(R.id._id)).getId();

        ContactsUtil.getInstance(mContext).getFriendDetail(new IBaseListener() {

            @Override
            public void onSuccess(Object obj) {
                if(obj != null) {
                    try {
                        AddFriendBean bean = (AddFriendBean) obj;
                        List<BaseBean> listText = new ArrayList<BaseBean>();
                        for (int i = 0; i < bean.getListPhones().size(); i++) {
                            listText.add(new BaseBean(bean.getListPhones().get(i), PhoneNumberAdapter.TYPE_MORE_INFO));
                        }
                        // One number opens the chat at once, several open the picker popup, none
                        // does nothing; any exception while reading the result is only logged.
                        if (listText.size() == 1) {
                            doChat(bean, (PhoneKeyPairBean) listText.get(0).getObj());
                        } else if (listText.size() > 1) {
                            showPopupWindow(bean, listText);
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger(getLocalClassName()).e("加载个人信息 (AddFriendBean)obj failed");
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                // Shows the server's message when one is given, otherwise a fixed failure text.
                if(!TextUtils.isEmpty((String) obj)){
                    ToastUtil.showMessage(mContext,obj.toString());
                }else {
                    ToastUtil.showMessage(mContext,"获取好友信息失败");
                }
            }
        },id);


    }
    private void doChat(AddFriendBean bean,PhoneKeyPairBean baseBean) {
        String phone = baseBean.getPhone();
        String appkey = baseBean.getAppKey();
        // The number must be 7 to 14 characters and have an app key: an 11-digit number passes, a
        // 6-digit one is refused with a toast.
        if (phone.length() > 6 && phone.length() <= 14 && !TextUtils.isEmpty(appkey)) {
            // Group-call callers toggle the friend in the selection; every other caller opens a
            // one-to-one chat directly.
            if (mRequestFrom == REQ_FROM_MESSAGE_GROUP_CALL) {
                ContactInfo info = new ContactInfo();
                info.imag = bean.getAvatar();
                info.name = bean.getFriendName();
                info.tele = baseBean.getPhone();
                info.imacct = "+86" + baseBean.getPhone() + "_" + ProfileDO.getInstance().getGroupCode();
                // The friend is keyed by phone, the same key the avatar strip and resultMap use.
                if (resultMap.containsKey(baseBean.getPhone())) {
                    mSelectCallBack.onUndoSelected(baseBean.getPhone());
                    mSelectCallBack.refreshView();
                } else {
                    mSelectCallBack.onSelected(baseBean.getPhone(), info);
                }

                mSelectCallBack.refreshView();
            } else {
                // The chat account is +86, the phone, an underscore and the profile's group code.
                String imacct = "+86" + phone + "_" + ProfileDO.getInstance().getGroupCode();
                MessageActivity.startFromContact1V1(this, imacct, bean.getFriendName(), bean.getAvatar(),appkey);
                setResult(RESULT_OK);
            }
        } else {
            ToastUtil.showMessage(mContext, "请选择正确号码");
        }
    }

    /**
     * Friend rows from the last friend load and the last friend search.
     */
    private List<FriendsListInfoBean> friendList, friendSearchList;
    private CommonSelectAdapter friendAdapter;

    /**
     * Kept as a field so the cancel and row handlers can dismiss the popup they share.
     */
    private PopupWindow popupWindow;

    private void showPopupWindow(final AddFriendBean bean, final List<BaseBean> listText) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_base_list, null);
        // Bottom sheet listing a friend's numbers; the window is dimmed to 0.5 alpha while it
        // shows.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_bg_light_nm));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.basePopupWindow);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        // Restores full window alpha however the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        ListView listview = (ListView) view.findViewById(R.id.lv_base);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择号码");
        tvTitle.setVisibility(View.GONE);
        LinearLayout llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtils.dismissPopupWindow(popupWindow);
            }
        });
        PhoneNumberAdapter adapter = new PhoneNumberAdapter(mContext, listText);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupWindowUtils.dismissPopupWindow(popupWindow);
                // A row with an empty number only closes the popup.
                if (!TextUtils.isEmpty(((PhoneKeyPairBean) listText.get(position).getObj()).getPhone())) {
                    doChat(bean, (PhoneKeyPairBean) listText.get(position).getObj());
                }

            }
        });
        // With five or more numbers the list is capped at a third of the screen height, for
        // example 640px on a 1920px screen.
        if (listText.size() >= 5) {
            ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
            layoutParams.width = RCSApp.screen_width;
            layoutParams.height = RCSApp.screen_height / 3;
            listview.setLayoutParams(layoutParams);
        }

    }
    private void createInterestGroup(InterestsGroupBean bean,String[] address) {
        // Unlike createGroup, this shows the progress dialog itself, since no subject dialog comes
        // before it.
        showDialog(DIALOG_ID_GROUP_PROGRESS);

        addresses = address;
        mysubject = bean.getName();
        MessageService.CreateGroupListener listener = new MessageService.CreateGroupListener() {

            @Override
            public void onGroupCreateFailed(int reason) {
                dismissDialog(DIALOG_ID_GROUP_PROGRESS);
                Toast.makeText(SelectContactTreeNewActivity.this, String.format(
                        getString(R.string.toast_exception_group_chat_init_fail), String.valueOf(reason)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGroupCreateSuccess(int conversationId, String address) {
                dismissDialog(DIALOG_ID_GROUP_PROGRESS);

                StringBuilder builder = new StringBuilder();
                // A single empty address stands for creating the group with no members, so no
                // names are listed.
                if (addresses.length == 1 && TextUtils.isEmpty(addresses[0])){
                    builder.append("");
                }else {
                    for (int i = 0; i < addresses.length; i++) {
                        String name = addresses[i].split(" ")[1];
                        if (!name.equals(ProfileDO.getInstance().getName())) {
                            builder.append("、" + name);
                        }
                    }
                }
                String content = "群聊(" + mysubject + ")创建成功,成员包括:" + ProfileDO.getInstance().getName()
                        + builder;
                ContentValues values = new ContentValues();
                values.put("_content_type", 5);
                values.put("_content", content);
                values.put("_conversation_id", conversationId);
                values.put("_read", 0);
                values.put("_send_recv", 0);
                values.put("_address", address);
                values.put("_status", 2);
                values.put("_time", MsgUtil.getCurrentTime());
                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                int convId = MessageService.getService().ensureConversationExists(
                        1, address, null, 1);
                if (convId > 0) {
                    Cursor cursor = getContentResolver().query(
                            ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, convId),
                            Conversation.sRcsConversationColumns, null, null, null);
                    if (cursor != null) {
                        cursor.moveToNext();
                        Conversation conversation = new Conversation(cursor);
                        conversation.refresh(cursor);
                        ConversationCache.getInstance().saveConversationIfNotExist(conversation);
                        cursor.close();
                        if (!MessageService.mMembersMap.containsKey(conversation.getId())) {
                            MessageService.getService().checkMembers(conversation.getId());
                        }
                                MessageActivity.startFromContactGroupIm(SelectContactTreeNewActivity.this, conversation, getIntent().getStringExtra("forward_message"), mysubject, false);
                    }
                }
                // Broadcasts InterestsGroupNewActivity.CREATE_ACTION after the group chat is
                // opened, then finishes 300ms later without setting a result.
                Intent intent = new Intent(InterestsGroupNewActivity.CREATE_ACTION);
                sendBroadcast(intent);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }

        };

        MessageService.getService().createInterestGroup(listener, bean.getName(), address,bean.getSubject(),bean.getDesc(),bean.getUrl());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 comes from the group lists started by selectGroup; RESULT_OK finishes
        // with that code.
        if (requestCode == DIALOG_ID_GROUP_SUBJECT && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
        // Any returned data is passed on with code 100; when both tests hold, this second
        // setResult replaces the first.
        if (requestCode == DIALOG_ID_GROUP_SUBJECT && data != null) {
            setResult(100, data);
            finish();
        }
    }

    private void showWaitingDialog() {
        // A new dialog is built on each call; the confirm button stays disabled until
        // hideWaitingDialog.
        mWaitingDialog = DialogFactory.getLoadingDialog(this,
                getString(R.string.hint_create_groupcall), false, null);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
            llOk.setEnabled(false);
            tvOk.setAlpha(0.6f);
            tvOk.setTextColor(getResources().getColor(R.color.cor1));
        }
    }

    private void hideWaitingDialog() {
        // Re-enables the confirm button only when a dialog was actually showing.
        if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
            tvOk.setAlpha(1f);
            llOk.setEnabled(true);
            tvOk.setTextColor(getResources().getColor(R.color.cor1));
        }
    }

    @OnClick({2131559516, 2131560845, 2131560844, 2131560802, 2131560806, 2131560810, 2131560814, 2131560827,
            2131560837, 2131560825})
    @Override
    public void onClick(View v) {
        // Routes clicks of the bound views by id; the friend entry and the two reload buttons
        // share their handling with doReload.
        switch (v.getId()) {
            case R.id.iv_back:
                doBack();
                break;
            case R.id.ll_main_orga:
                loadMyOrga();
                break;
            case R.id.ll_mine_company:
                loadMyCompany();
                break;
            case R.id.ll_mine_dept:
                isMyDep = true;
                tvTitle.setText("我的部门");
                loadMyDepartment();
                break;
            case R.id.ll_mine_friend:
                isXiaoyiFriend = true;
                tvTitle.setText("小移好友");
                // Group-call callers may add friends to the conference and keep the confirm
                // button; other callers enter friend mode only with nothing selected, and without
                // the confirm button.
                if(mRequestFrom == REQ_FROM_MESSAGE_GROUP_CALL) {
                    llOk.setVisibility(View.VISIBLE);
                    showLoadOrga(false, false);
                    loadXiaoyiFriend();
                } else if(resultMap.size() != 0){
                    ToastUtil.showMessage(mContext,"小移好友仅支持单聊");
                } else {
                    llOk.setVisibility(View.GONE);
                    showLoadOrga(false, false);
                    loadXiaoyiFriend();
                }
                break;
            case R.id.btn_main_reload:
                doReload();
                break;
            case R.id.ll_select_group:
                selectGroup();
                break;
            case R.id.btn_reload_orga:
                doReload();
                break;
            case R.id.ll_ok:
                doOk();
                break;
        }
    }

    private void loadMyOrga() {
        // Resets the breadcrumb to the root organization, shows the spinner with the breadcrumb,
        // and requests the root from the server; orgTag and orgName are kept for doReload.
        isMyDep = false;
        showLoadOrga(false, true);
        tvTitle.setText(R.string.organization);
        // getRoot's organization supplies the tag the observer must match.
        ContactOrganization root1 = ContactsUtil.getInstance(mContext).getRoot();
        clearNavigationData();
        addNavigationItem(root1);
        loadOrg(root1.getTag(), root1.getName());// 加载公司数据
        orgTag = root1.getTag();
        orgName = root1.getName();
    }

    private void loadMyCompany() {
        // Resets the breadcrumb to the staff company and requests it; the view switches only when
        // the observer accepts the result.
        isMyDep = false;
        tvTitle.setText(R.string.organization);
        clearNavigationData();
        ContactOrganization root2 = ContactsUtil.getInstance(mContext).getStaffComapany();
        addNavigationItem(root2);
        loadOrg(root2.getTag(), root2.getName());// 加载员工公司数据
        orgTag = root2.getTag();
        orgName = root2.getName();
    }

    private void doOk(){
        // The intent is filled only by the forward, conference and task-flow branches.
        Intent intent = new Intent();
        ArrayList<ContactInfo> contactList = new ArrayList<>();
        // A snapshot of the selection, in HashMap order, which later steps may shrink.
        contactList.addAll(resultMap.values());
        int contactCount = contactList.size();
        // Only an interest group can proceed with nothing selected.
        if (contactCount >= 1) {
            switch (mRequestFrom) {
                case REQ_FROM_MESSAGE_1V1:
                    // onSelected lets a single chat pick one contact only, so index 0 is that
                    // contact.
                    MessageActivity.startFromContact1V1(mContext, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, false, contactList.get(0).imag);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                    break;
                case REQ_FROM_MESSAGE_MULTI:
                    // One contact opens a one-to-one chat; several open a multi-send chat to their
                    // accounts.
                    if (contactCount == 1) {
                        MessageActivity.startFromContact1V1(mContext, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, false, contactList.get(0).imag);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);
                    } else {
                        addresses = new String[contactList.size()];
                        for (int i = 0; i < contactCount; i++) {
                            addresses[i] = contactList.get(i).imacct;
                        }
                        // More than 199 addresses are refused here, so the 200 picks onSelected
                        // allows cannot be sent at once.
                        if (addresses.length > MAX_GROUP_MEMBER) {
                            ToastUtil.showMessage(mContext, "选择人数过多，目前群发消息最多支持199人!");
                        } else {
                            // Names are joined with ; so picks A, B and C give A;B;C.
                            builder = new StringBuilder();
                            for (int i = 0; i < contactCount; i++) {
                                if (i != contactCount - 1) {
                                    builder.append(contactList.get(i).name + ";");
                                } else {
                                    builder.append(contactList.get(i).name);
                                }
                            }
                            MessageActivity.startFromContactMultiMsg(mContext, addresses, builder.toString(), mForwardMessage);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 300);
                        }
                    }
                    break;
                case REQ_FROM_MESSAGE_GROUP:
                    if (contactList.size() > 0) {
                        // With a contactInfo extra, duplicates by tele are removed, the caller's
                        // first entry becomes address[0], and each contact follows as tele, a
                        // space and name. Example: 3 contacts give an array of 4.
                        ArrayList<String> list = getIntent().getStringArrayListExtra("contactInfo");
                        if (list != null) {
                            // Contacts are keyed in resultMap by uid, so two entries can still
                            // share a tele; the map finds those.
                            HashMap<String, String> map = new HashMap<String, String>();
                            for (int i = 0; i < contactList.size(); i++) {
                                if (map.get(contactList.get(i).tele) != null) {
                                    // Stepping i back after a removal re-checks the element that
                                    // moved into this index.
                                    contactList.remove(i);
                                    contactCount--;
                                    i--;
                                } else {
                                    map.put(contactList.get(i).tele, "OK");
                                }
                            }

                            String initPerson = list.get(0);
                            String[] address = new String[contactList.size() + 1];
                            address[0] = initPerson;
                            for (int i = 1; i <= contactList.size(); i++) {
                                ContactInfo contact = contactList.get(i - 1);
                                if (contact != null && contact.tele != null) {
                                    address[i] = contact.tele + " " + contact.name;
                                }
                            }
                            if (address.length == 0) {
                                ToastUtil.showMessage(mContext, getString(R.string.group_member_empty));
                                return;
                            }
                            if (address.length > MAX_GROUP_MEMBER) {
                                ToastUtil.showMessage(mContext, getString(R.string.group_member_limit, MAX_GROUP_MEMBER + 1));
                                return;
                            }
                            Bundle b = new Bundle();
                            b.putStringArray("address_array", address);
                            showDialog(DIALOG_ID_GROUP_SUBJECT, b);
                        } else {
                            // Without contribution_id this starts a new chat: the user's own entry
                            // is dropped, then zero left opens a chat with the user, more than one
                            // asks for a subject, one opens a one-to-one chat.
                            if (getIntent().getStringExtra("contribution_id") == null) {
                                ContactInfo toRemoveContactInfo = null;
                                for (ContactInfo contactInfo : contactList) {
                                    // The last entry whose tele equals the user's uid is the one
                                    // removed.
                                    if (contactInfo.tele.equals(ProfileDO.getInstance().getUid())) {
                                        toRemoveContactInfo = contactInfo;
                                    }
                                }
                                if (toRemoveContactInfo != null) {
                                    contactList.remove(toRemoveContactInfo);
                                    contactCount--;
                                }
                                if (contactList.size() == 0) {
                                    MessageActivity.startFromContact1V1(mContext, StringUtils.removeAppKey(ProfileDO.getInstance().getImacct()), ProfileDO.getInstance().getName(), mForwardMessage, false, ProfileDO.getInstance().getAvatarUrl());
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            finish();
                                        }

                                    }, 300);
                                } else if (contactList.size() > 1) {
                                    String[] address = new String[contactList.size()];
                                    for (int i = 0; i < contactCount; i++) {
                                        if (contactList.get(i).tele != null) {
                                            address[i] = contactList.get(i).tele + " " + contactList.get(i).name;
                                        }
                                    }
                                    if (address.length > MAX_GROUP_MEMBER) {
                                        ToastUtil.showMessage(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1));
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putStringArray("address_array", address);
                                        showDialog(DIALOG_ID_GROUP_SUBJECT, b);
                                    }
                                } else {
                                    MessageActivity.startFromContact1V1(mContext, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, false, contactList.get(0).imag);
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 300);
                                }
                            } else {
                                // Invite into the group named by contribution_id: address holds
                                // bare teles for matching, addresses holds tele, space and name
                                // for the service.
                                String[] address = new String[contactList.size()];
                                addresses = new String[contactList.size()];
                                for (int i = 0; i < contactCount; i++) {
                                    if (contactList.get(i).tele != null) {
                                        address[i] = contactList.get(i).tele;
                                        addresses[i] = contactList.get(i).tele + " " + contactList.get(i).name;
                                    }
                                }
                                // A single invite is capped at 199 picks.
                                if (address.length > MAX_GROUP_MEMBER) {
                                    ToastUtil.showMessage(mContext, "选择的人数过多，目前群聊单次邀请最多支持199人!");
                                } else {
                                    boolean isContains = false;
                                    StringBuilder builder = new StringBuilder();
                                    // The group's _members value is a ; separated list; its number
                                    // of parts is taken as the current member count.
                                    Cursor cur = getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{"_members"}, "_contribution_id = ?", new String[]{getIntent().getStringExtra("contribution_id")}, null);
                                    int memberSize = 0;
                                    if (cur != null && cur.moveToNext()) {
                                        memberSize = cur.getString(0).split(";").length;
                                        for (int i = 0; i < address.length; i++) {
                                            if (addresses[i] != null) {
                                                if (cur.getString(0).contains(address[i])) {
                                                    if (!isContains) {
                                                        isContains = true;
                                                        builder.append(addresses[i].split(" ")[1]);
                                                    } else {
                                                        builder.append("," + addresses[i].split(" ")[1]);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (cur != null) {
                                        cur.close();
                                    }
                                    // Existing plus invited may not pass 200: a group of 190 with
                                    // 11 picks gives 201 and is refused.
                                    if (address.length + memberSize > MAX_GROUP_MEMBER + 1) {
                                        ToastUtil.showMessage(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1));
                                        return;
                                    }

                                    // addUsersListener dismisses the progress dialog, and on
                                    // success updates the members and finishes.
                                    showDialog(DIALOG_ID_ADD_PROGRESS);
                                    MessageService.getService().addMultiUsersToGroup(getIntent().getStringExtra("contribution_id"), addresses, addUsersListener);

                                }
                            }
                        }
                    } else {
                        ToastUtil.showMessage(mContext, getString(R.string.toast_no_contact_is_selected));
                    }
                    break;
                case REQ_FROM_MESSAGE_REPLY:
                    // Several picks ask for a group subject; entries are filled only for contacts
                    // with an imacct.
                    if (contactList.size() > 1) {
                        String[] address = new String[contactList.size()];
                        for (int i = 0; i < contactCount; i++) {
                            if (contactList.get(i).imacct != null) {
                                address[i] = contactList.get(i).tele + " " + contactList.get(i).name;
                            }
                        }
                        if (address.length > MAX_GROUP_MEMBER) {
                            ToastUtil.showMessage(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1));
                        } else {
                            Bundle b = new Bundle();
                            b.putStringArray("address_array", address);
                            showDialog(DIALOG_ID_GROUP_SUBJECT, b);
                        }

                    } else {
                        // The reply flag is true here, and RESULT_OK is set just before the
                        // delayed finish.
                        MessageActivity.startFromContact1V1(mContext, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage,true, contactList.get(0).imag);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, 300);
                    }
                    break;
                case REQ_FROM_INTERESTS_GROUP:
                    // Each entry is tele, a space and name; the InterestsGroupBean extra supplies
                    // name, subject, description and url.
                    String[] address = new String[contactList.size()];
                    for (int i = 0; i < contactCount; i++) {
                        if (contactList.get(i).tele != null) {
                            address[i] = contactList.get(i).tele + " " + contactList.get(i).name;
                        }
                    }
                    if (address.length > MAX_GROUP_MEMBER) {
                        ToastUtil.showMessage(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1));
                    } else {
                        // createInterestGroup shows its own progress dialog.
                        InterestsGroupBean bean = getIntent().getParcelableExtra("InterestsGroupBean");
                        createInterestGroup(bean, address);
                    }

                    break;
                case REQ_FROM_MESSAGE_GROUP_CALL:
                    // The waiting dialog blocks the confirm button until the conference task
                    // answers.
                    showWaitingDialog();
                    CreatConfTask task = new CreatConfTask(new CreateTeleConferenceCallBack() {
                        @Override
                        public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo confInfo, String msg) {
                            hideWaitingDialog();
                            // A conference is created only on success with info whose status is 1;
                            // the activity finishes whatever the outcome, and any message is shown
                            // through the application instance after finish() is requested.
                            if (status == ConferenceRequestStatus.SUCCESS && confInfo != null && confInfo.getStatus() == 1) TeleConferenceManager.getInstance().createConference(confInfo, profile.getUid(), contactList);
                            finish();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showMessage(RCSApp.getInstance(), msg);
                            }
                        }
                    });
                    // The callee list is built from the same snapshot that is passed to
                    // createConference.
                    task.setData(profile.getUid(), TeleConferenceManager.getInstance().getCallee(contactList));
                    task.execute(URLHandler.getReqeust("createConf"));
                    break;
                case REQ_FROM_MESSAGE_FORWARD:
                    // Forward results go back with code 100 and the list under RESULT_TO_FORWARD.
                    intent.putParcelableArrayListExtra(RESULT_TO_FORWARD, contactList);
                    setResult(100, intent);
                    finish();
                    break;
                case REQ_FROM_CONFERENCE:
                    // Conference results go back with RESULT_CODE_TO_CONFERENCE.
                    intent.putParcelableArrayListExtra(RESULT_TO_CONFERENCE, contactList);
                    setResult(RESULT_CODE_TO_CONFERENCE, intent);
                    finish();
                    break;
                case REQ_FROM_TASKFLOW:
                    // Task-flow results go back with RESULT_CODE_TO_TASKFLOW.
                    intent.putParcelableArrayListExtra(RESULT_TO_TASKFLOW, contactList);
                    setResult(RESULT_CODE_TO_TASKFLOW, intent);
                    finish();
                    break;
                default:
                    // Mail and any other caller codes: more than 300 contacts are refused with a
                    // toast.
                    if (contactList.size() > MAX_MAIL_SEND_MEMBER) {
                        ToastUtil.showMessage(mContext, String.format(getString(R.string.mail_send_limit), MAX_MAIL_SEND_MEMBER));
                    } else {
                        // The static list is cleared and refilled, so the caller reads
                        // mailContactList after this result arrives.
                        mailContactList.clear();
                        mailContactList.addAll(contactList);
                        setResult(RESULT_CODE_TO_MAIL, intent);
                        finish();
                    }
                    break;
            }
        } else {
            // An empty selection creates the interest group with one empty address, which
            // createInterestGroup treats as no members.
            if (mRequestFrom == REQ_FROM_INTERESTS_GROUP) {
                String[] address = {""};
                InterestsGroupBean bean = getIntent().getParcelableExtra("InterestsGroupBean");
                createInterestGroup(bean, address);
            } else {
                ToastUtil.showMessage(mContext, getString(R.string.toast_no_contact_is_selected));
            }
        }
    }
    private void doReload(){
        // Friend mode reloads the friend list with the confirm button hidden.
        if(isXiaoyiFriend){
            isXiaoyiFriend = true;
            tvTitle.setText("小移好友");
            llOk.setVisibility(View.GONE);
            showLoadOrga(false, false);
            loadXiaoyiFriend();
        } else if (isSearch) {
            if (!(mSearchKey == null || TextUtils.isEmpty(mSearchKey.trim()))) {
                currentSearchResultList.clear();
                searchContact(0, 20);
            }

        } else {
            // Otherwise the department is reloaded, or the organization last requested through
            // orgTag and orgName.
            if (isMyDep) {
                loadMyDepartment();
            } else {
                loadOrg(orgTag, orgName);
            }
        }
    }
    /**
     * Last organization requested from the server, set by loadMyOrga, loadMyCompany and list
     * clicks; null until one of those runs.
     */
    private String orgTag, orgName;
    private void selectGroup() {
        // Every branch starts a group list with request code DIALOG_ID_GROUP_SUBJECT, so
        // onActivityResult handles all of them; forward callers also pass the current selection.
        switch (mRequestFrom) {
            case REQ_FROM_MESSAGE_REPLY:
                Intent intents = new Intent(this, ContactsGroupActivity.class);
                intents.putExtra("forward_message", getIntent().getStringExtra("forward_message"));
                intents.putExtra("reply_rcs", true);
                intents.putExtra("is_hide_add_button", true);
                startActivityForResult(intents, DIALOG_ID_GROUP_SUBJECT);
                break;
            case REQ_FROM_MESSAGE_FORWARD:
                Intent intent = new Intent(this, ForwardGroupListActivity.class);
                ArrayList<ContactInfo> contactList = new ArrayList<>();
                contactList.addAll(resultMap.values());
                intent.putParcelableArrayListExtra("select_contact", contactList);
                startActivityForResult(intent, DIALOG_ID_GROUP_SUBJECT);
                break;
            default:
                Intent intent1 = new Intent(this, ContactsGroupActivity.class);
                intent1.putExtra("forward_message", getIntent().getStringExtra("forward_message"));
                intent1.putExtra("is_hide_add_button", true);
                startActivityForResult(intent1, DIALOG_ID_GROUP_SUBJECT);
                break;
        }
    }

    /**
     * Toggles between the organization spinner and the list, hiding the failure view in both
     * cases.
     */
    public void showOrganizationLoading(boolean isShow){
        if(isShow){
            llLoadingOrga.setVisibility(View.VISIBLE);
            lvOrgaListInfo.setVisibility(View.GONE);
            llLoadFailedOrga.setVisibility(View.GONE);
        }else{
            llLoadingOrga.setVisibility(View.GONE);
            lvOrgaListInfo.setVisibility(View.VISIBLE);
            llLoadFailedOrga.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the search panel with list, overlay and no-result text all hidden.
     */
    private void showSearchLoad(boolean isShow){
        llSearchInfo.setVisibility(View.VISIBLE);
        tvNoSearchResult.setVisibility(View.GONE);
        viewSearchBg.setVisibility(View.GONE);
        lvSearch.setVisibility(View.GONE);
    }

    /**
     * Hides only the search panel; the overlay keeps its state.
     */
    public void hideSearchLayout() {
        llSearchInfo.setVisibility(View.GONE);
    }
    /**
     * True when either the overlay or the search panel is visible; doBack relies on this to close
     * search before leaving any other state.
     */
    public boolean isShowingSearchLayout() {
        return viewSearchBg.getVisibility() == View.VISIBLE || llSearchInfo.getVisibility() == View.VISIBLE;
    }

    /**
     * Contract between this activity and its adapters; the instance here keys resultMap,
     * imageViewMap and uidList by the uid it is given.
     */
    public interface SelectCallBack {
        /**
         * 添加某一条目
         * @param uid
         * @param contact
         * @return
         */
        public SelectResultType onSelected(String uid, ContactInfo contact);

        /**
         * 移除某一条目
         * @param uid
         * @return
         */
        public SelectResultType onUndoSelected(String uid);

        /**
         * 刷新界面
         */
        public void refreshView();

        /**
         * Checkbox 是否可用
         * @param phone
         * @return
         */
        boolean isCheckBoxEnable(String phone);

        /**
         * 隐藏搜索页面
         */
        void hideSearchLayout();

    }
}
