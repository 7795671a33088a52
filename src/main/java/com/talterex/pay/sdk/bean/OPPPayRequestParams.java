package com.talterex.pay.sdk.bean;

public class OPPPayRequestParams {
}
