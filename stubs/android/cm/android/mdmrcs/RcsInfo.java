/* Stand-in for the device-management SDK (cm.android.mdmrcs), which cannot be had: the user that the SDK is told about. */
package cm.android.mdmrcs;

public class RcsInfo {
    public final String name;
    public final String uid;
    public final String groupCode;

    public RcsInfo(String name, String uid, String groupCode) {
        this.name = name;
        this.uid = uid;
        this.groupCode = groupCode;
    }
}
