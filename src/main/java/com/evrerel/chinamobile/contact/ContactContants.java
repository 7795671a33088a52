/*
 * Int codes 0 to 4 that name kinds of contact lookup: normal, name, organisation, number and
 * pinyin.
 */
package com.evrerel.chinamobile.contact;

public class ContactContants {
    public static final int LOOKUP_TYPE_NORMAL = 0;

    public static final int LOOKUP_TYPE_NAME = 1;

    public static final int LOOKUP_TYPE_ORG = 2;

    public static final int LOOKUP_TYPE_NUMBER = 3;

    public static final int LOOKUP_TYPE_PINYIN = 4;
}
