/*
 * Shows the invite-for-reward page. It reads a ShareBean from the launching intent, builds a
 * signed share link, colours parts of three tip lines, fills a ranking list and wires the buttons.
 * initData must run before initView, because the tips, the invite code and the list adapter all
 * use the fields it sets. Tapping invite opens a reused share popup that dims the page. Tapping
 * the bonus button asks the server for a red packet and opens a success or failure screen
 * depending on the reply's status.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.view.ShareMomentWindow;
import com.evrerel.chinamobile.more.callback.GetBonusCallback;
import com.evrerel.chinamobile.more.data.BonusBean;
import com.evrerel.chinamobile.more.data.ShareBean;
import com.evrerel.chinamobile.more.data.ShareTopTen;
import com.evrerel.chinamobile.more.task.GetBonusTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.smackx.XMPPLoginConfig;

import java.util.List;

/**
 * Description: 此类为更多中的分享有奖发布的页面，在此分享后根据邀请人数可提现
 */
public class NewShareWithDetailActivity extends Activity implements View.OnClickListener{
    
    TextView tvTip1;
    TextView tvTip2;
    TextView tvTip3;
    TextView tvRule;
    TextView tvInviteCode;
    ListView rankList;
	RelativeLayout mParent;
    ScrollView scrollView;
    
    Button btnGetBonus;
    Button btnInvite;

	ShareMomentWindow mShareWindow;
    
	/**
	 * Stays null when the intent carries no ShareBean, and the list then gets a null adapter.
	 */
	private InviteRankAdapter mAdapter;
	private String inviteCode;
	private int inviteNum;
	private String mUrl;
	/**
	 * Amount already claimed, in yuan: the server value is divided by 100, so 350 becomes 3.5.
	 */
	private double exchangeMoney;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_xiaoyi_detail);
        // The order matters, because initView reads inviteNum, exchangeMoney, inviteCode and
        // mAdapter, which only initData sets.
        initData();
        initView();
    }
    
	private void initData() {
		Intent intent = getIntent();
		ShareBean shareBean = intent.getExtras().getParcelable("ShareBean");
		if(shareBean != null) {
			List<ShareTopTen> topTenList = shareBean.getData().getRank();
			exchangeMoney = shareBean.getData().getExchangeMoney() / 100.00;
			inviteNum = shareBean.getData().getInviteNum();
			inviteCode = shareBean.getData().getInviteCode();
			mUrl = shareBean.getData().getShare_url();
			mAdapter = new InviteRankAdapter(topTenList, this);
		}

		// With no share URL the link stays an empty string. Otherwise the user's uid and an MD5
		// signature of the uid plus a fixed salt are appended as extra query parameters, each
		// joined with "&".
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = "";
		} else {
			// 用户号码加签名盐做 MD5 得到分享链接签名
			String sign = MD5.Md5(ProfileDO.getInstance().getUid() + "YOUR_SIGN_SALT");
			mUrl = mUrl + "&phone=" + ProfileDO.getInstance().getUid() + "&sign=" + sign;
		}
	}

	private void initView() {
        tvTip1 = (TextView) findViewById(R.id.tv_tip1);
        tvTip2 = (TextView) findViewById(R.id.tv_tip2);
        tvTip3 = (TextView) findViewById(R.id.tv_tip3);
		tvRule = (TextView) findViewById(R.id.tv_rule);
		tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
		
		btnGetBonus = (Button) findViewById(R.id.get_invite_bonus);
		btnInvite = (Button) findViewById(R.id.invite_colleague);
		rankList = (ListView) findViewById(R.id.rank_list);
		mParent = (RelativeLayout) findViewById(R.id.rl_parent);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		tvRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 设置下划线
		tvRule.setOnClickListener(this);
		
		String tip1 = "只要邀请5个人，就可以领一个红包，邀请越多，红包越多！";
		SpannableStringBuilder style1 = new SpannableStringBuilder(tip1);
		// Indices 4 to 5 colour only the digit 5 in red.
		style1.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.tip_red)), (4), (5),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// Indices 17 to 27 colour the closing phrase through the final exclamation mark, which is
		// the last character of the 27-character tip.
		style1.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.tip_red)), (17), (27),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTip1.setText(style1);
		
		String tip2 = "新用户输入你的邀请码，马上领取新人红包!";
		SpannableStringBuilder style2 = new SpannableStringBuilder(tip2);
		// Indices 0 to 3 colour the first three characters, the words for new user.
		style2.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.tip_red)), (0), (3),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTip2.setText(style2);
		
		String tip3 = "我共邀请" + inviteNum + "人，已领取" + exchangeMoney + "元";
		SpannableStringBuilder style3 = new SpannableStringBuilder(tip3);
		// Offsets follow the fixed 4-character prefix and the 5 characters between the count and
		// the amount. With inviteNum 12 and exchangeMoney 3.5 the count spans 4 to 6, first is
		// 2+9=11 and seconde is 14, so the second span covers "3.5".
		int first = ("" + inviteNum).length() + 9;
		int seconde = first + ("" + exchangeMoney).length();
		
		style3.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.tip_red1)), 4, ("" + inviteNum).length()
						+ 4,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		style3.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.tip_red)), first, seconde,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTip3.setText(style3);
		
		tvInviteCode.setText(inviteCode);
		
		rankList.setAdapter(mAdapter);
		// While a finger is down on the list, the ScrollView is told not to intercept touches, so
		// the inner list can scroll itself. ACTION_UP hands scrolling back to the ScrollView.
		// Returning false leaves the event to the list's normal handling.
		rankList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		
		btnGetBonus.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		
		
    }
	
    private void fixListViewHeight(ListView lv) {

        int totalHeight = 60;
        if (mAdapter != null) {
            int len = mAdapter.getCount(); // listAdapter.getCount()返回数据项的数目
            for (int i = 0; i < len; i++) {
                View listViewItem = mAdapter.getView(i, null, lv);
                listViewItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
 
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = totalHeight + (lv.getDividerHeight() * (lv.getCount() - 1));
            lv.setLayoutParams(params);
        }                
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_colleague:
			showPopWindow();
			break;
		case R.id.tv_rule:
			showRuleWindow();
			break;
		case R.id.get_invite_bonus:
			getBonus();
			break;
		default:
			break;
		}

	}
	
	private void showPopWindow() {
		// The popup is built once and reused on later taps, together with its listeners.
		if (mShareWindow == null) {
			mShareWindow = new ShareMomentWindow(this, false,
					"",
					mUrl,
					getResources().getString(R.string.laxin_content),
					getResources().getString(R.string.laxin_content),
					ProfileDO.getInstance().getName() + getResources().getString(R.string.laxin_title), 1);
			// Restores the full opacity that showPopWindow lowered, however the popup is closed.
			mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}

			});
			mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {
				@Override
				public void onDelete() {
				}

				@Override
				public void success() {
					// After a successful share the popup closes, which also fires the dismiss
					// listener above.
					if (mShareWindow != null
							&& mShareWindow.isShowing()) {
						mShareWindow.dismiss();
					}
				}

				@Override
				public void failed() {

				}

			});
		}
		mShareWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
		// Dims the activity to half opacity behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}
	
	private void showRuleWindow() {
		Intent it = new Intent(this, InviteRuleActivity.class);
		startActivity(it);
	}
	
	private void getBonus() {
		// Reply handler: status 1 opens the success screen. Any other status opens the failure
		// screen, passing the reply's data as NeedInviteNum. A null parse result shows a network
		// error toast instead.
		GetBonusTask task = new GetBonusTask(new GetBonusCallback() {
			
			@Override
			public void onGetBonus(String result) {
				MyLogger.getLogger().i("getBonus result:" + result);
				BonusBean bonusBean = JSON.parseObject(result, BonusBean.class);
				if (bonusBean != null) {
					if (bonusBean.getStatus() == 1) {
						showSuccessWindow();
					} else {
						showFailedWindow(bonusBean.getData());
					}
				} else {
					Toast.makeText(NewShareWithDetailActivity.this, "网络连接不上，请检查网络", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// The request goes to the configured server address plus the red packet path.
		String url = XMPPLoginConfig.getInstance().getEasAddress() + "inviteCode/redpack" ;
		task.execute(url);
	}

	private void showSuccessWindow() {
		Intent it = new Intent(this, InviteSuccessActivity.class);
		startActivity(it);
	}
	
	private void showFailedWindow(int num) {
		Intent it = new Intent(this, InviteFailedActivity.class);
		it.putExtra("NeedInviteNum", num);
		startActivity(it);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open share popup, and only leaves the page when no popup is
		// showing.
		if (mShareWindow != null && mShareWindow.isShowing()) {
			mShareWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	public void onBack(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume to the probe agent, paired with the onPause report below.
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}
}
