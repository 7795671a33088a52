/*
 * Wraps an MdmSdk in static members; the public entry points have empty bodies. The private Init
 * logs the user fields, builds an RcsInfo and starts the SDK with the application context. Any
 * Exception or Error from that sequence is logged instead of propagated.
 */
package com.evrerel.chinamobile.desktop;

import cm.android.mdmrcs.MdmSdk;
import cm.android.mdmrcs.RcsInfo;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;

public class Mdm {
    private static MdmSdk mdmSdk;

    private static MyLogger logger = MyLogger.getLogger("mdm");

    public static void Init() {
    }

    public static void InitFromShare() {
    }

    private static void Init(String name, String uid, String groupCode) {
        logger.e("name = " + name);
        logger.e("uid = " + uid);
        logger.e("groupCode = " + groupCode);

        try {
            RcsInfo info = new RcsInfo(name, uid, groupCode);
            mdmSdk = new MdmSdk(RCSApp.getInstance()
                    .getApplicationContext());
            logger.e("===========begin init");

            mdmSdk.init(info);

        } catch (Exception e) {
            MyLogger.getLogger(Mdm.class.getName()).e("", e);
        } catch (Error e) {
            MyLogger.getLogger(Mdm.class.getName()).e("", e);
        }
    }

    public static void Release() {
    }

    public static void Erase(String packageName) {
    }
}
