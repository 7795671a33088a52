package com.evrerel.chinamobile.register;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.register.activity.RegisterActivity;
import com.evrerel.chinamobile.register.activity.RegisterEnterpriseActivity;
import com.evrerel.chinamobile.register.activity.SetPsdActivity;
import com.evrerel.host.AppHost;
import com.evrerel.stub.LoginPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering an enterprise, and a new password by verification code, each ending in the main window. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    @Test
    public void aNewPhoneRegistersAnEnterpriseAndLogsIn() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        host.type("et_phone_num", "13900000009").tap("btn_get_code").waitSeconds(2);
        host.type("et_verify_code", LoginPart.CODES.get("13900000009")).type("et_password", "pass123")
                .tap("btn_next").waitFor(RegisterEnterpriseActivity.class, 10);
        host.type("et_enter_name", "新建科技公司").type("et_enter_creator_name", "王五").tap("complete_btn")
                .waitFor(LoginActivity.class, 10);
        host.type("et_password", "pass123").tap("bt_login").waitFor(MainTabActivity.class, 30);
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void aForgottenPasswordIsSetAnewByCodeAndLogsIn() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000003").tap("btn_find_psd").tap("btn_get_code").waitSeconds(2);
        host.type("et_code", "000000").tap("btn_ok").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 验证码错误"));
        host.type("et_code", LoginPart.CODES.get("13800000003")).tap("btn_ok").waitFor(SetPsdActivity.class, 10);
        host.type("et_password", "newpass1").type("et_password_confirm", "newpass1").tap("btn_login")
                .waitFor(MainTabActivity.class, 30);
        assertTrue(host.current() instanceof MainTabActivity);
    }
}
