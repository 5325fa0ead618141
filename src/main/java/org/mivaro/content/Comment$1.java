/*
 * Orders comments newest first by comparing the second comment's timestamp to the first; for
 * timestamps 200 and 100, the comment at 200 sorts first.
 */
package org.mivaro.content;

import java.util.Comparator;

final class Comment$1 implements Comparator
{
    @Override
    public final int compare(Object obj1, Object obj2) {
        return ((Comment)obj2).getCreatedDateLong().compareTo(((Comment)obj1).getCreatedDateLong());
    }
}
