/*
 * Stand-in for the public-account SDK (com.rcs.PublicAccount.sdk.api), which no registry serves: only
 * the members the app calls. Complaints are kept in memory and answered through DispatchController.
 */
package com.rcs.PublicAccount.sdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicAccountAPIFactory {
    /** Request type of a complaint; its result map holds the status under the same key. */
    public static final int TYPE_COMPLAIN = 1010;
    public static final int RESULT_OK = 100;
    public static final int RESULT_FAILED = 101;

    private static final PublicAccountAPIFactory instance = new PublicAccountAPIFactory();
    /** The complaints received, as "uuid: text". */
    public static final List<String> complaints = new ArrayList<String>();

    public static PublicAccountAPIFactory getInstance() {
        return instance;
    }

    public IPublicAccountAPI getAPI() {
        return new IPublicAccountAPI() {
            @Override
            public void complainPublic(String uuid, String content) {
                HashMap<Integer, Object> map = new HashMap<Integer, Object>();
                boolean ok = uuid != null && uuid.length() > 0 && content != null && content.length() > 0;
                if (ok) {
                    complaints.add(uuid + ": " + content);
                }
                map.put(TYPE_COMPLAIN, ok ? 0 : -1);
                DispatchController.getInstance().dispatch(TYPE_COMPLAIN, ok ? RESULT_OK : RESULT_FAILED, map);
            }
        };
    }
}
