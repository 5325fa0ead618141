/*
 * Orders stream items by descending rank: for ranks 5 and 3, 3 minus 5 is -2, so the rank-5 item
 * comes first.
 */
package org.mivaro.content;

import java.util.Comparator;

final class RankComparator implements Comparator {

    @Override
    public final int compare(Object object, Object object2) {
        return (int)(((StreamItem)object2).getRank() - ((StreamItem)object).getRank());
    }
}
