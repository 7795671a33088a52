/*
 * Holds a department list plus an id-to-name map for organizations.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

import com.evrerel.chinamobile.contact.bean.ContactOrganization;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDepartmentModel implements IContactTaskModel {
    public ArrayList<ContactOrganization> mOrgList = new ArrayList<ContactOrganization>();
    public HashMap<String,String> orgNameMap = new HashMap<String, String>();
    /**
     * 构建数据map
     */
    public void buildDataMap(String[] ids,String[] names)
    {
        // Pairs ids[i] with names[i] up to the shorter array's length, so extra entries in either
        // array are ignored; for example, three ids and two names give two entries. A repeated id
        // keeps the later name.
        if(ids.length>=names.length)
        {
            for(int i = 0;i<names.length;i++)
            {
                orgNameMap.put(ids[i],names[i]);
            }
        }else
        {
            for(int i = 0;i<ids.length;i++)
            {
                orgNameMap.put(ids[i],names[i]);
            }
        }
    }
}
