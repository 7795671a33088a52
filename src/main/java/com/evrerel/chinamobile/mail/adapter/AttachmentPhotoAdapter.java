/*
 * Backs a photo-picking grid in which each path becomes a square cell, and taps toggle a
 * per-position selected flag kept in a boolean array. Selecting a photo does three things: it
 * appends the path to the upload list returned by GetCheckedList, adds a tagged thumbnail to a
 * strip in the hosting activity, and sends the new selection count to the handler. Deselecting
 * undoes all three. When the check icon is hidden, tapping an unselected photo instead returns
 * that one path as the activity result and finishes the activity. The context must be a
 * MailAttachmentChoosePhotoActivity, because the constructor casts it to find the strip and the
 * grid.
 */
package com.evrerel.chinamobile.mail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.ui.progress.Utils;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AttachmentPhotoAdapter extends BaseAdapter {
	
	public static final String TRSFID = "trsf_id";
	public static final String FROM = "address";
	public static final String NAME = "name";
	public static final String TIMELIST = "time_list";
	public static final String IDLIST = "msg_id_list";
	public static final String NAMELIST = "name_list";
	public static final String POSITION = "position";
	/**
	 * Intent extra key under which the single-tap pick is returned as a one-element list.
	 */
	public static final String PATHLIST = "path_list";
	public static final String PICLIST = "msg_pic_list";
	public static final String SEND_RECV_LIST = "send_recv_list";
	public static final int MAX_PIC_NUM = 9;
	/**
	 * Selection cap, checked only when isNeedPreView is true; setMax_num can change it, e.g. to 3,
	 * after which a fourth selection is refused with a toast.
	 */
	private int max_num = MAX_PIC_NUM;
	
    /** context */
    private Context context;
    /** 用来导入布局 **/
    private LayoutInflater mInflater;
    /** 装载数据的集合 **/
    private ArrayList<String> urlsArrayList;

    // 选中的条目，保存选中项的下标
    private boolean[] CheckedStatus;
    private boolean isNeedPreView, bShowCheckBox;
    private LinearLayout layout;
    private GridView gridView;
    private Handler handler;

    /**
     * Side of every square cell in pixels: one third of the grid's width as read in the
     * constructor, e.g. a 1080 px grid gives 360 px cells.
     */
    private int tempImageViewWidth;

    /**
     * Scratch list used only for the single-tap result; it is cleared before each use so it
     * carries exactly one path.
     */
    private ArrayList<String> checkedList;
    // 当前打算上传的文件集合，用以统一处理
    private ArrayList<String> checkedList1;
    
    public enum Action {
        ADD, REMOVE
    }

    public static final int IMAGE_BROWSER_REQUEST_CODE = 111;

    public AttachmentPhotoAdapter(Context con, ArrayList<String> paths, boolean isNeedPreView, Handler handler,
            boolean bShowCheckBox) {
        this.context = con;
        this.urlsArrayList = paths;
        this.isNeedPreView = isNeedPreView;
        this.handler = handler;
        this.bShowCheckBox = bShowCheckBox;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One flag per path, indexed by adapter position and sized once here, so the paths list
        // must keep this size while the adapter is in use.
        CheckedStatus = new boolean[paths.size()];
        layout = (LinearLayout) ((MailAttachmentChoosePhotoActivity) con).findViewById(R.id.SelectedPhotosLinearLayout);
        gridView = (GridView) ((MailAttachmentChoosePhotoActivity) con).findViewById(R.id.image_list_gridview);
        tempImageViewWidth = gridView.getWidth()/3;
        // 含有具体的选中条目
        checkedList = new ArrayList<String>();
        checkedList1 = new ArrayList<String>();
    }

    public ArrayList<String> GetCheckedList() {
        return checkedList1;
    }

    @Override
    public int getCount() {
        return urlsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return urlsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.attachment_choose_photo_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 图片控件
        holder.imgView = (ImageView) convertView.findViewById(R.id.photo_imageView);
        // Applied on every bind so recycled cells also get the square size.
        holder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(tempImageViewWidth, tempImageViewWidth));
        holder.checkBox = (ImageView) convertView.findViewById(R.id.chosen_state_checkBox);
        // Adjust for hiding CheckBox
        if (!bShowCheckBox) {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Both branches reset the tint and the icon, so a recycled cell never shows the selection
        // of the photo it displayed before.
        if (CheckedStatus[position]) {
            holder.imgView.setColorFilter(context.getResources().getColor(R.color.bgcor5));
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.imgView.clearColorFilter();
            holder.checkBox.setVisibility(View.GONE);
        }
        // Fresh listeners are created on each bind to capture the current position; tapping the
        // icon or the image toggles the same selection.
        holder.checkBox.setOnClickListener(new ItemOnClickListener(position, holder));
        ImageLoaderHelper.displayImage("file://" + getItem(position), holder.imgView, R.drawable.mail_picture_attachfile_icon);
        holder.imgView.setOnClickListener(new ItemOnClickListener(position, holder));

        return convertView;
    }

    public class ItemOnClickListener implements View.OnClickListener {

        private int position;
        private ViewHolder holder;

        public ItemOnClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * Branches are tried in order: deselecting always wins, then single-pick mode, then capped
         * multi-select, then uncapped multi-select.
         */
        public void onClick(View v) {
            if (CheckedStatus[position]) {
                // 需要取消已经选中的
                CheckedStatus[position] = false;
                ChangeCheckedlayout(position, Action.REMOVE);
                holder.imgView.clearColorFilter();
                holder.checkBox.setVisibility(View.GONE);
            } else if (!bShowCheckBox) {
                /** 如果隐藏CheckBox, 则将点中的照片直接返回前一个界面 **/
                Intent intent = new Intent();
                checkedList.clear();
                checkedList.add((String) getItem(position));
                intent.putStringArrayListExtra(AttachmentPhotoAdapter.PATHLIST, checkedList);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            } else if (isNeedPreView) {
                // Counts the upload list, not the flags; e.g. with max_num 9 and nine paths
                // already listed, the tap only shows the toast.
                if (GetCheckedList().size() < max_num) {
                    CheckedStatus[position] = true;
                    ChangeCheckedlayout(position, Action.ADD);
                    holder.imgView.setColorFilter(context.getResources().getColor(R.color.bgcor5));
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "您最多只能选择" + max_num + "张照片", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without preview the cap is not checked, so any number of photos can be selected.
                CheckedStatus[position] = true;
                ChangeCheckedlayout(position, Action.ADD);
                holder.imgView.setColorFilter(context.getResources().getColor(R.color.bgcor5));
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

    public static class ViewHolder {

        public ImageView imgView;
        public ImageView checkBox;
    }

    /**
     * 增加或者是移除一个条目时，要同时改变当前上传文件集合和需要预览的条目！
     */
    public void ChangeCheckedlayout(int index, Action a) {
        // When the strip view was not found nothing happens here, so the flag array changes but
        // the upload list and the handler are left as they were.
        if (layout != null) {
            switch (a) {
            case ADD:
                ImageView img = new ImageView(context);
                // The path is added to the upload list before the message below reads its size, so
                // the count sent already includes this photo.
                checkedList1.add((String) getItem(index));
                // 设置布局参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utils.dp2px(context.getResources(), 40), (int) Utils
                        .dp2px(context.getResources(), 40));
                // The margin is in raw pixels, while the size was converted from 40dp.
                params.setMargins(10, 0, 0, 0);
                // The path is stored as the thumbnail's tag, which is how REMOVE finds this view
                // again.
                img.setLayoutParams(params);
                // 设置绑定数据
                img.setTag(getItem(index));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                ImageLoader.getInstance().displayImage("file://" + getItem(index), img);
                layout.addView(img);
                // what carries the selection count after the change, e.g. 3 after adding a third
                // photo; arg1 is always -1 from this method.
                Message msg1 = handler.obtainMessage();
                msg1.what = GetCheckedList().size();
                msg1.arg1 = -1;
                handler.sendMessage(msg1);
                break;
            case REMOVE:
                if (!(checkedList1 == null || checkedList1.size() <= 0)) {
                    // remove(Object) drops only the first equal path, and findViewWithTag below
                    // matches by equals, so a path listed twice loses one entry and one thumbnail
                    // per call.
                    checkedList1.remove(getItem(index));
                }
                layout.removeView(layout.findViewWithTag(getItem(index)));
                Message msg2 = handler.obtainMessage();
                // Same message shape as ADD, with the count already reduced by the removal.
                msg2.what = GetCheckedList().size();
                msg2.arg1 = -1;
                handler.sendMessage(msg2);
                break;
            default:
                break;
            }
        }
    }

	/**
	 * Only the capped branch reads this value; lowering it below the current count deselects
	 * nothing but blocks further selections.
	 */
	public void setMax_num(int max_num) {
		this.max_num = max_num;
	}

}
