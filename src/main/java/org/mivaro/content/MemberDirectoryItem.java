/*
 * Describes an entry in a member directory and supplies two shared sort orders for such entries.
 */
package org.mivaro.content;

import java.util.Comparator;

public interface MemberDirectoryItem {
    /**
     * Both compare case-insensitively, one by last name and one by full name.
     */
    public static Comparator<MemberDirectoryItem> LAST_NAME_ORDER = new LastNameOrderComparator();
    public static Comparator<MemberDirectoryItem> NAME_ORDER = new NameOrderComparator();

    public String getDirectoryDetails();

    public int getId();

    public String getImage();

    public String getLastName();

    public String getName();
}
