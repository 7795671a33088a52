package scratch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchTest {
    @Test
    public void setPw() throws Exception {
        Class<? extends Activity>[] cs = new Class[]{com.talterex.pay.sdk.activity.SetPWActivity.class, com.talterex.pay.sdk.activity.ManagePwActivity.class,
            com.talterex.pay.sdk.activity.ForgetPWActivity.class, com.talterex.pay.sdk.activity.DrawCashActivity.class, com.talterex.pay.sdk.activity.ChangePwActivity.class,
            com.talterex.pay.sdk.activity.ConfirmPwActivity.class, com.talterex.pay.sdk.activity.InputNewPwActivity.class, com.talterex.pay.sdk.activity.ConfirmNewPwActivity.class,
            com.talterex.pay.sdk.activity.WebActivity.class};
        for (Class<? extends Activity> c : cs) {
            try {
                Activity a = Robolectric.buildActivity(c, new Intent().putExtra("SetPwStr", "123456").putExtra("url", "about:blank")).setup().get();
                System.out.println("OK " + c.getSimpleName());
            } catch (Throwable t) {
                System.out.println("FAIL " + c.getSimpleName() + " " + t);
                StackTraceElement[] st = (t.getCause() != null ? t.getCause() : t).getStackTrace();
                for (int i = 0; i < Math.min(4, st.length); i++) System.out.println("   " + st[i]);
            }
        }
    }
}
