package com.talterex.pay.sdk.xml;

public class BaseConcateXml {
}
