/*
 * Orders comments oldest first by comparing the first comment's timestamp to the second; for
 * timestamps 200 and 100, the comment at 100 sorts first.
 */
package org.mivaro.content;

import java.util.Comparator;

final class Comment$2 implements Comparator
{
    @Override
    public final int compare(Object obj1, Object obj2) {
        return ((Comment)obj1).getCreatedDateLong().compareTo(((Comment)obj2).getCreatedDateLong());
    }
}
