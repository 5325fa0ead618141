/*
 * Holds a feed adapter with its current page and total page count; no code here assigns them, so
 * they stay null and 0 unless set elsewhere.
 */
package org.mivaro.content;

import org.mivaro.adapter.MainFeedAdapter;

public class StreamAdapterContainer {

    private MainFeedAdapter streamAdapter;
    private int currentPage;
    private int totalPageCount;

    public int getCurrentPage() { return currentPage; }

    public MainFeedAdapter getStreamAdapter() { return streamAdapter; }

    public int getTotalPageCount() { return totalPageCount; }

}
