package com.talterex.pay.sdk.bean.inputvo;

public class DrawCashBean {
}
