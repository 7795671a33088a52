/* Stand-in for the device-management SDK (cm.android.mdmrcs), which cannot be had: it keeps the user it is given and manages no device. */
package cm.android.mdmrcs;

import android.content.Context;

public class MdmSdk {
    private final Context context;
    private RcsInfo info;

    public MdmSdk(Context context) {
        this.context = context;
    }

    public void init(RcsInfo info) {
        this.info = info;
    }
}
