/*
 * Orders directory members alphabetically by full name, ignoring case, for
 * MemberDirectoryItem.NAME_ORDER; both arguments must be MemberDirectoryItem instances or the cast
 * fails.
 */
package org.mivaro.content;

import java.util.Comparator;

final class NameOrderComparator implements Comparator {
    public final int compare(Object object, Object object2) {
        MemberDirectoryItem memberDirectoryItem = (MemberDirectoryItem) object;
        MemberDirectoryItem memberDirectoryItem2 = (MemberDirectoryItem) object2;
        return memberDirectoryItem.getName().compareToIgnoreCase(memberDirectoryItem2.getName());
    }
}
