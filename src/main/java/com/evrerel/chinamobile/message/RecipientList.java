/*
 * ArrayList of RecipientInfo whose equality and hash ignore element order. It also adds helpers
 * that build a display string from all the names and read the group URI from the first element.
 * Element matching uses RecipientInfo.equals.
 */
package com.evrerel.chinamobile.message;

import java.util.ArrayList;
import java.util.Iterator;

public class RecipientList extends ArrayList<RecipientInfo> {
    /**
     * Equal when sizes match and every element here is in the other list, each match consuming
     * one element there, so duplicates are counted and [a, a] equals neither [a, b] nor the
     * reverse.
     */
    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (this == object) {
            equals = true;
        } else if (object == null || !(object instanceof RecipientList)) {
        } else {
            RecipientList anotherList = (RecipientList) object;
            if (size() == anotherList.size()) {
                equals = true;

                // Removes from a copy so the other list is not changed.
                ArrayList<RecipientInfo> remaining = new ArrayList<RecipientInfo>(anotherList);
                for (RecipientInfo c : this) {
                    if (!remaining.remove(c)) {
                        equals = false;
                        break;
                    }
                }
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Sums the element hashes, so [a, b] and [b, a] hash alike, consistent with the order-free
        // equals; a null element adds 0.
        int hash = 0;

        Iterator<RecipientInfo> i = iterator();
        while (i.hasNext()) {
            RecipientInfo obj = i.next();
            hash += obj == null ? 0 : obj.hashCode();
        }

        return hash;
    }

    public String getDisplayName() {
        String displayName = null;
        // The list must not be empty: with zero elements the buffer is empty and substring(0, -2)
        // throws StringIndexOutOfBoundsException.
        if (size() == 1) {
            displayName = get(0).getName();
        } else {
            StringBuffer sb = new StringBuffer();
            for (RecipientInfo ci : this) {
                sb.append(ci.getName());
                sb.append(", ");
            }

            // Drops the trailing ", ", so names "A" and "B" give "A, B, " and then "A, B".
            displayName = sb.substring(0, sb.length() - 2);
        }

        return displayName;
    }

    public String getGroupUri() {
        // Reads only the first element, so it throws on an empty list.
        return get(0).getGroupUri();
    }
}
