package com.talterex.pay.sdk.bean.outputvo;

public class BaseReponse {
}
