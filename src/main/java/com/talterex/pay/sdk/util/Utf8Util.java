package com.talterex.pay.sdk.util;

public class Utf8Util {
}
