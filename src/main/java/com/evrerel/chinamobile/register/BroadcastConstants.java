package com.evrerel.chinamobile.register;

/** Broadcast actions of the register and password screens. */
public class BroadcastConstants {
    /** A new password was set for the OA account: the screens of that flow close. */
    public static final String OA_RESET_PSD_SUCCESS = "oa_reset_psd_success_chinamobile";
}
