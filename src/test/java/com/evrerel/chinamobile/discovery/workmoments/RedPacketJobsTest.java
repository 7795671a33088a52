/*
 * Drives the red-packet, wallet and pay-password screens through AppHost, checking both what each
 * screen shows and what the moments server's data holds afterwards. Each test is signed in by the
 * moments tests' sign-in step in @Before and ends the app in @After. All tests read and change the
 * same server data object through data(). Some tests seed that data directly, such as adding a
 * grab to the first red packet, and then reopen a screen to see the effect. The send tests count
 * the stored red packets before and after, so an unpaid send must leave that count unchanged.
 */
package com.evrerel.chinamobile.discovery.workmoments;

import static com.evrerel.chinamobile.discovery.workmoments.MomentsJobsTest.open;
import static com.evrerel.chinamobile.discovery.workmoments.MomentsJobsTest.row;
import static com.evrerel.chinamobile.discovery.workmoments.MomentsJobsTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.activity.RedPacketCircleActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.WorkMomentMainActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.message.MessagesJobsTest;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.more.MyWalletActivity;
import com.evrerel.chinamobile.redpacket.activity.MyRedpacketActivity;
import com.evrerel.chinamobile.redpacket.activity.PacketDetailActivity;
import com.evrerel.chinamobile.redpacket.activity.RedPacketActivity;
import com.evrerel.chinamobile.redpacket.activity.SendRedPacketActivity;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.talterex.pay.sdk.activity.ConfirmNewPwActivity;
import com.talterex.pay.sdk.activity.DrawCashActivity;
import com.talterex.pay.sdk.activity.ManagePwActivity;
import com.talterex.pay.sdk.activity.SetPWActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Red packets, the wallet and the pay SDK's screens, against the moments and pay servers' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {

    @Before
    public void signIn() {
        // A throwaway MomentsJobsTest instance is created only to run its sign-in step, so these
        // tests start from the same signed-in state.
        new MomentsJobsTest().signIn();
    }

    /** The app ends with each test, as its process would. */
    @After
    public void end() {
        AppHost.end();
    }

    static JSONObject data() {
        // The "moments" object of the server held statically in MomentsJobsTest; tests change it
        // in place, and screens loaded afterwards read the changed data.
        return MomentsJobsTest.server.data("moments");
    }

    /** Signed in as the user the wallet screen reads from the saved account. */
    static void account(String uid) {
        signInAs(uid);
        // The wallet screen reads its user from this saved "account" key, so wallet tests call
        // account() rather than signInAs() alone.
        RCSSharedPreferences.putString("account", uid);
    }

    @Test
    public void aRedPacketMomentIsGrabbedShowsWhoGotHowMuchAndIsAmongMyReceivedOnes() {
        AppHost host = open(WorkMomentMainActivity.class, new Intent());
        // Tapping the moment's picture, not the row, is what opens the red-packet screen.
        row(host, "年终红包，大家来抢").findViewById(R.id.one_pic).performClick();
        host.waitFor(RedPacketActivity.class, 5).waitSeconds(0.5);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
        // another's packet offers 开
        assertEquals(android.view.View.VISIBLE, host.view("btn_coin").getVisibility());

        // opening it signs with a key the code keeps hidden (not decoded here): the server records the share
        data().getJSONArray("redpackets").getJSONObject(0).getJSONArray("grabs").add(new JSONObject()
                .fluentPut("uid", "13800000001").fluentPut("unpack_amount", 120).fluentPut("unpack_time", System.currentTimeMillis()));
        // The moments list is reopened after the grab is seeded; with a share recorded for this
        // user, the same tap now lands on the detail screen instead of the open screen.
        host = open(WorkMomentMainActivity.class, new Intent());
        row(host, "年终红包，大家来抢").findViewById(R.id.one_pic).performClick();
        host.waitFor(PacketDetailActivity.class, 5).waitSeconds(1);
        // An unpack_amount of 120 shows as "1.2", so amounts are held in hundredths; one grab out
        // of three shares reads as 1/3.
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("1.2", "已领取1/3个")));

        // my red packets: received 1.2 in one packet, none sent
        host = open(MyRedpacketActivity.class, new Intent());
        // The received total 1.2 and the count 1 come from the grab seeded above, so this check
        // depends on running after it.
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("1.2", "1", "还没有发过红包")));

        // the sender opens her own packet and reads its wish
        account("13800000002");
        host = open(WorkMomentMainActivity.class, new Intent());
        row(host, "年终红包，大家来抢").findViewById(R.id.one_pic).performClick();
        host.waitFor(RedPacketActivity.class, 5).waitSeconds(0.5);
        // For the sender the packet screen shows the wish text instead of the 开 button checked
        // above.
        assertTrue(host.texts().toString(), host.texts().contains("恭喜发财，大吉大利！"));
    }

    @Test
    public void mySentRedPacketsShowTheirKindAndDate() {
        signInAs("13800000002");
        // tv_send switches the screen to the sent list, and the wait gives that list time to load.
        AppHost host = open(MyRedpacketActivity.class, new Intent()).tap("tv_send").waitSeconds(1.5);
        android.widget.TextView kind = (android.widget.TextView) host.view("name");
        assertEquals("拼手气红包", kind.getText().toString());
        // A positive width shows the kind and date views were laid out, not only given text.
        assertTrue(kind.getWidth() > 0 && host.view("list_time").getWidth() > 0);
    }

    @Test
    public void theRedPacketCircleListsOnlyRedPacketMoments() {
        AppHost host = open(WorkMomentMainActivity.class, new Intent()).tap("btn_onRedPacketCircle").waitSeconds(1.5);
        assertTrue(host.current() instanceof RedPacketCircleActivity);
        ArrayList<String> shown = new ArrayList<>();
        for (MomentBean m : MomentsJobsTest.shown(host)) {
            shown.add(m.getContent());
        }
        // Only one moment in the seeded data is a red packet, so the list must hold exactly that
        // one.
        assertEquals("[年终红包，大家来抢]", shown.toString());
    }

    @Test
    public void aRedPacketToAChatStopsUnpaid() {
        signInAs("13800000003");
        JSONArray packets = data().getJSONArray("redpackets");
        // The count is taken before sending so the last check can show that no packet was stored.
        int before = packets.size();
        AppHost host = open(SendRedPacketActivity.class, new Intent().putExtra(SendRedPacketActivity.TYPE, SendRedPacketActivity.SINGLE_CHAT)
                .putExtra("receiver", "13800000001").putExtra("name", "张明"));
        // no amount yet: 塞钱进红包 waits for one
        assertFalse(host.view("btn_send").isEnabled());
        // Typing an amount enables the send button; sending then opens the pay SDK's payment
        // choice.
        host.type("et_mount", "2").tap("btn_send").waitSeconds(1.5);
        // the pay SDK offers the wallet with the balance its server holds, and Alipay
        assertTrue(host.texts().toString(), host.texts().contains("钱袋  (余额￥0.00)"));
        host.tap("ll_alipay").waitSeconds(1.5);
        // An unpaid choice returns to the send screen with the button enabled again, ready for a
        // retry.
        assertTrue(host.current() instanceof SendRedPacketActivity);
        assertTrue(host.view("btn_send").isEnabled());
        assertEquals(before, packets.size());
    }

    @Test
    public void aRedPacketToAGroupCountsItsMembersAndStopsUnpaid() throws Exception {
        // A chat is set up first; createGroup returns the group, whose first element is the
        // conversation id handed to the chat screen.
        MessagesJobsTest.chatWithLihua();
        Object[] group = MessagesJobsTest.createGroup("红包群", "13800000001 张明", "13800000002 李华", "13800000003 王芳");
        int before = data().getJSONArray("redpackets").size();
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", (Integer) group[0]).putExtra("title", "红包群"));
        // The attachment menu is opened first because the red-packet button sits inside it.
        host.tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_red_packet").waitFor(SendRedPacketActivity.class, 5);
        // The member count 3 comes from the three members given to createGroup.
        assertTrue(host.texts().toString(), host.texts().contains("本群共3人"));
        // the pay SDK's choice opens on the sender's wallet; Alipay's stand-in answers unpaid
        host.type("et_num", "3").type("et_mount", "3").tap("btn_send").waitSeconds(1.5).tap("ll_alipay").waitSeconds(1.5);
        assertTrue(host.current() instanceof SendRedPacketActivity);
        assertEquals(before, data().getJSONArray("redpackets").size());
    }

    @Test
    public void theWalletShowsTheBalanceAndTakesACashWithdrawalWithThePayPassword() {
        account("13800000002");
        AppHost host = open(MyWalletActivity.class, new Intent());
        // ¥120.0 is the balance the server holds for this account.
        assertTrue(host.texts().toString(), host.texts().contains("¥120.0"));
        // the questions page is the EAS server's
        host.tap("normal_questions");
        // The help page's address is built from the shared server's host, so the WebView must load
        // it from there.
        assertEquals("http://" + MomentsJobsTest.server.host() + "/views/redEnvelop_readme.html",
                shadowOf((android.webkit.WebView) host.view("webView1")).getLastLoadedUrl());
        host.back();

        host.tap("btn_withdraw").type("et_alipay_account", "lihua@example.com").type("et_real_name", "李华");
        // more than the balance, or no more than the one-yuan fee, is refused on the spot
        host.type("et_withdraw_money", "120.01").tap("btn_withdraw");
        assertTrue(host.texts().contains("toast: 余额不足"));
        // 1 is not more than the one-yuan fee, so the fee notice appears instead of a withdrawal.
        host.type("et_withdraw_money", "1").tap("btn_withdraw");
        assertTrue(host.texts().toString(), host.texts().contains("启禀大人，支付宝这厮要收取您1元服务费，故大人本次提现需超过一元…"));
        // The fee dialog is dismissed, 20 is typed, and the second dialog's confirm leads on to
        // the password screen.
        host.tap("dialog_right_btn").type("et_withdraw_money", "20").tap("btn_withdraw").tap("dialog_right_btn");
        host.waitFor(DrawCashActivity.class, 5).waitSeconds(1);
        // Typing all six digits of the pay password submits the withdrawal; the wait covers the
        // server call and the return to the wallet.
        host.type("password_view", "123456").waitSeconds(2);

        assertTrue(host.current() instanceof MyWalletActivity);
        // 120 less the 20 withdrawn is 100, stored in hundredths as 10000.
        assertEquals(10000, data().getJSONObject("wallets").getIntValue("13800000002"));
        assertTrue(host.texts().toString(), host.texts().contains("提现申请已成功提交至支付宝平台。请耐心等待审核，成功后提现金额会进入支付宝账户"));
    }

    @Test
    public void aPayPasswordIsSetFromTheWallet() {
        account("13800000001");
        // rl_operate opens a popup window, so its button is found through Robolectric's latest
        // popup rather than the activity's views.
        AppHost host = open(MyWalletActivity.class, new Intent()).tap("rl_operate");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pay_manager).performClick();
        host.waitFor(SetPWActivity.class, 5).type("password_view", "135790");
        // The same six digits go to the set and confirm screens; differing entries would not store
        // a password.
        host.waitFor(ConfirmNewPwActivity.class, 5).type("password_view", "135790").waitSeconds(2);

        assertTrue(host.current() instanceof MyWalletActivity);
        assertTrue(data().getJSONObject("paypasswords").containsKey("13800000001"));
    }

    @Test
    public void aForgottenPayPasswordIsResetWithTheTextedCode() {
        account("13800000003");
        AppHost host = open(MyWalletActivity.class, new Intent()).tap("rl_operate");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pay_manager).performClick();
        // Forgot-password sends a text message, and the wait lets the code arrive before it is
        // read.
        host.waitFor(ManagePwActivity.class, 5).tap("goto_forgetpw").tap("sendSMS").waitSeconds(1.5);
        // the code of the text message that reached the phone
        host.type("verifyCode", Device.lastCode()).tap("next").waitSeconds(1.5);
        assertTrue(host.texts().toString(), host.texts().contains("验证成功，手机138****0003的支付密码已重置"));
        // The reset removes the stored password rather than changing it.
        assertTrue(!data().getJSONObject("paypasswords").containsKey("13800000003"));
    }
}
