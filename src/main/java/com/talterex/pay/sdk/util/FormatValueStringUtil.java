package com.talterex.pay.sdk.util;

public class FormatValueStringUtil {
}
