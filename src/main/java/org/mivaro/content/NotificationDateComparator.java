/*
 * Sorts notifications newest first by comparing the second date with the first.
 */
package org.mivaro.content;

import java.util.Comparator;

final class NotificationDateComparator implements Comparator {

    @Override
    public final int compare(Object object, Object object2) {
        return ((Notification) object2).getCreatedDate().compareTo(((Notification) object).getCreatedDate());
    }

}
