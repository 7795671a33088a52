/*
 * Lists the entries passed as a JSON array in the "info" intent extra and opens each one according
 * to its param_type. Type 1 and type 2 open MiguActivity with a signed URL. Type 0 with an "hy_oa"
 * URL starts an OA login task, whose JSON reply decides between opening GongWenActivity, sending
 * the user to OALoginActivity or showing a toast. AppAdapter renders mList with a recycled
 * ViewHolder per row and a new/hot badge.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.OALoginActivity;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.OALoginTask;
import com.evrerel.chinamobile.discovery.gongwen.callback.OALoginCallBack;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HangyanCenterActivity extends Activity  {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.lv_hangyang)
    ListView lvHangyang;
    /**
     * Parsed entries in JSON order. It is filled once in init and read by both the adapter and the
     * item click handler.
     */
    private ArrayList<AppBean> mList;
    /**
     * Context for intents, toasts and inflation, set in init before any click or row rendering can
     * use it.
     */
    private Activity act = null;
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_hangyan);
        // Binding must happen before init, which dereferences tvLeftTitle, tvRight and lvHangyang.
        ButterKnife.bind(this);

        init();
        lvHangyang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is on the entry's param_type. Values other than 0, 1 and 2 do nothing.
                switch (mList.get(position).getType()) {
                    case 1:// 社区

                        goShequ(mList.get(position).getUrl(),mList.get(position).getName());
                        break;
                    case 2:// 普通
                        goCommonWeb( mList.get(position).getUrl(),mList.get(position).getName());
                        break;
                    case 0:// oa登陆
                        // A type-0 entry only triggers OA login when its URL contains "hy_oa";
                        // otherwise the click is ignored.
                        if(mList.get(position).getUrl().contains("hy_oa"))
                        {
                            doOALogin();
                        }
                        break;
                }
            }
        });
    }

    private void init() {
        tvLeftTitle.setText("杭研专属");
        tvRight.setVisibility(View.INVISIBLE);
        act = HangyanCenterActivity.this;

        mList = new ArrayList<AppBean>();

        adapter = new AppAdapter();

        lvHangyang.setAdapter(adapter);

        // A missing or empty "info" extra leaves mList empty, so the list shows no rows.
        String info=getIntent().getStringExtra("info");
        if(!TextUtils.isEmpty(info)) {
            try {
                JSONArray jArray = JSON.parseArray(info);
                if(jArray!=null&&jArray.size()>0){
                    for (int i = 0; i <jArray.size(); i++) {
                        JSONObject json=jArray.getJSONObject(i);
                        AppBean app=new AppBean();
                        app.setName(json.getString("name"));
                        app.setUrl(json.getString("url"));
                        app.setIcon(json.getString("android_icon"));
                        // Numeric fields are read with getIntValue. The row badge depends on
                        // "status", stored here as hot.
                        app.setType(json.getIntValue("param_type"));
                        app.setSort(json.getIntValue("sort"));
                        app.setHot(json.getIntValue("status"));
                        mList.add(app);
                    }
                }

                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                MyLogger.getLogger(getLocalClassName()).e("fastjson 解析出错"
                        + ex.toString());
            }
        }

    }



    /**
     * Does nothing for an empty URL. Otherwise it opens MiguActivity with the title and a URL
     * carrying the user id, the DES-encrypted stored password and an MD5 signature.
     */
    private void goShequ(String url, String title) {

        if (!TextUtils.isEmpty(url)) {
            Intent intent3 = new Intent(act, MiguActivity.class);

            String password = RCSSharedPreferences.getPassword();
            // With base url u, uid 42 and encrypted password E, the result is
            // u?user_name=42&pd=E&type=android&sign=MD5("42"+E+"android"+suffix), where suffix is
            // the fixed constant.
            String weburl = url + "?user_name=" + ProfileDO.getInstance().getUid()
                    + "&pd=" + DESEncrypt.encrypt(password) + "&type=android&sign="
                    + MD5.Md5(ProfileDO.getInstance().getUid() + DESEncrypt.encrypt(password) + "android" + "SIGN_KEY_PLACEHOLDER");

            intent3.putExtra("url", weburl);
            intent3.putExtra("name", title);
            startActivity(intent3);
        }
    }

    private void goCommonWeb(String url,String name){
        Intent intent2 = new Intent(act, MiguActivity.class);
        // For uid 42 this gives url?phone=42&sign=MD5("42"+suffix). Unlike goShequ, it does not
        // check the URL for emptiness first.
        String weburl = url + "?phone=" + ProfileDO.getInstance().getUid() + "&sign=" + MD5.Md5(ProfileDO.getInstance().getUid() + "SIGN_KEY_PLACEHOLDER");
        intent2.putExtra("url", weburl);
        intent2.putExtra("name", name);
        startActivity(intent2);
    }

    /**
     * Builds an OALoginTask whose callback interprets the server reply, feeds it the stored
     * account and then executes it against the "oaLogin" URL.
     */
    private void doOALogin() {
    	Log.e("ACCOUNT1", RCSSharedPreferences.getString("account", ""));
    	OALoginTask oaLoginTask = new OALoginTask(new OALoginCallBack() {
			
			@Override
			public void getData(String data) {
				// An empty reply is treated as a failed login.
				if (TextUtils.isEmpty(data)) {
					Toast.makeText(act, "登录失败", Toast.LENGTH_SHORT).show();
				} else {
					MyLogger.getLogger().d("OALoginActivity::doLogin ,sure" + data);
					org.json.JSONObject jsonObject;
					// status stays -1 if the reply has no "status" key, which routes it to the
					// default branch showing msg.
					int status = -1;
					String msg = null;

					try {
						jsonObject = new org.json.JSONObject(data);
						if (jsonObject.has("status")) {
							status = jsonObject.getInt("status");
						}
						if (jsonObject.has("msg")) {
							msg = jsonObject.getString("msg");
						}
						// The same text is parsed a second time with fastjson to reach the nested
						// "data" object, which only case 1 reads.
						com.alibaba.fastjson.JSONObject jsonObject1 = JSON.parseObject(data);
		                JSONObject responseJSON = jsonObject1.getJSONObject("data");
			                // Status 1 opens GongWenActivity with data.info as the token, 0 and
			                // the default branch show the server msg, and 2 reports that no OA
			                // account exists. Statuses 3 through 6 toast a reason and open
			                // OALoginActivity so the user can enter credentials.
			                switch (status) {
			                case 1:
			                    String OAToken = responseJSON.getString("info");
			                    boolean multiAccounts;

			                    // Only the exact string "1" turns on multi-account mode.
			                    if (responseJSON.getString("multiAccountsFlag")
			                            .equals("1")) {
			                        multiAccounts = true; // 是否多账号
			                    } else {
			                        multiAccounts = false;
			                    }

			                    GongWenActivity.showActivity(act, OAToken, multiAccounts);
			                    break;

			                case 0:
			                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
			                    break;
			                case 2:
			                    Toast.makeText(act, "该手机号不存在OA账号", Toast.LENGTH_SHORT).show();
			                    break;
			                case 3:
			                case 4:
			                    Toast.makeText(act, "用户名密码错误，请重新输入", Toast.LENGTH_SHORT)
			                            .show();
			                    // 跳转到输入OA帐号界面
			                    OALoginActivity.showActivity(act);
			                    break;

			                case 5: // 5首次登录，请输入用户名和密码
			                    Toast.makeText(act, "首次登录请输入OA用户名和密码", Toast.LENGTH_SHORT)
			                            .show();
			                    OALoginActivity.showActivity(act);
			                    break;
			                case 6: // 6账号密码变更
			                    Toast.makeText(act, "OA用户密码修改过，需要重新输入", Toast.LENGTH_SHORT)
			                            .show();
			                    OALoginActivity.showActivity(act);
			                    break;
			                default:
			                    Toast.makeText(act, msg, Toast.LENGTH_SHORT)
			                            .show();
			                    break;
	                        }
	                } catch (Exception e) {
	        			MyLogger.getLogger("all").e("", e);
	        			MyLogger.getLogger("all").e("error msg:" + msg);
	                }
					
				}
			}
		});
    	String account = RCSSharedPreferences.getString("account", "");
    	Log.e("ACCOUNT", account.contains("+") ? account.substring(3) : account);
        // When the stored account contains "+" anywhere, its first three characters are dropped.
        // For example, "+861…" becomes "1…".
        if(RCSSharedPreferences.getString("account","").contains("+")) {
            oaLoginTask.setData(RCSSharedPreferences.getString("account",""
                   ).substring(3), "0");
        } else {
            oaLoginTask.setData(RCSSharedPreferences.getString("account",""
                    ), "0");
        }    
    	oaLoginTask.execute(URLHandler.getReqeust("oaLogin"));
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * The adapter reads mList directly, so it needs notifyDataSetChanged after the list changes.
     */
    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position < mList.size()) {
                return mList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and recycled; the ViewHolder stored in the tag saves repeated
            // findViewById calls.
            if (v == null) {
                v = LayoutInflater.from(act).inflate(R.layout.discovery_item, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Every field is reset, because a recycled row keeps the divider, badge and notify
            // visibility from its last position.
            holder.view.setVisibility(View.GONE);
            holder.name.setText(mList.get(position).getName());
            holder.migu.setVisibility(View.GONE);
            holder.notify.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mList.get(position).getIcon(),
                    holder.icon);

            // Hot value 1 shows the "new" badge and 2 shows the "hot" badge. 0 or any other value
            // leaves the badge hidden, as set above.
            switch (mList.get(position).getHot()) {
                case 0:
                    holder.migu.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.migu.setVisibility(View.VISIBLE);
                    holder.migu.setBackgroundResource(R.drawable.new11);
                    break;
                case 2:
                    holder.migu.setVisibility(View.VISIBLE);
                    holder.migu.setBackgroundResource(R.drawable.hot11);
                    break;
            }
            return v;
        }

    }

    /**
     * Caches the child views of one discovery_item row.
     */
    class ViewHolder {
        View view;
        TextView name;
        ImageView migu, icon, notify;

        ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.tv_name);
            icon = (ImageView) v.findViewById(R.id.iv_logo4);
            migu = (ImageView) v.findViewById(R.id.iv_logo);
            notify = (ImageView) v.findViewById(R.id.iv_notify2);
            view = v.findViewById(R.id.view);
        }
    }
}
