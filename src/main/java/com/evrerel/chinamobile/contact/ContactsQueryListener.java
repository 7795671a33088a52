/*
 * Callback that receives the ContactInfo list a contacts query produced.
 */
package com.evrerel.chinamobile.contact;

import java.util.List;


public interface ContactsQueryListener {

    public void queryFinished(List<ContactInfo> datas);

}
