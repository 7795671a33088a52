package com.talterex.pay.sdk;

public class Global {
}
