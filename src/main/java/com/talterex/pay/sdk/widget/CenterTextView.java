package com.talterex.pay.sdk.widget;

public class CenterTextView {
}
