package com.talterex.pay.sdk.http;

public class HurlStack {
}
