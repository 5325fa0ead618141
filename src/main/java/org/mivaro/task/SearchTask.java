package org.mivaro.task;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.ContentType;
import org.mivaro.content.SearchItem;
import org.mivaro.content.SearchResults;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

/**
 * Base for the search tasks. Keeps the page being fetched and the total page count the server
 * reported, and reads one page of a search endpoint into SearchResults.
 */
public abstract class SearchTask<Params, Progress, Result> extends CallbackAsyncTask<Params, Progress, Result> {

    protected final Context context;
    private int currentPage;
    private int totalPages;

    public SearchTask(Context context, int page) {
        this.context = context;
        this.currentPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * GETs one page from a "{meta, data:[...]}" endpoint and maps each data element to itemClass.
     * The page counters are updated from meta when it is present. A 401 or 403 is flagged on the
     * task before it is rethrown, so the global listeners still see it.
     */
    final SearchResults fetchResults(String url, ArrayList<String> query, Class<? extends SearchItem> itemClass)
            throws IOException, ForbiddenException, UnauthorizedException {
        String response;
        try {
            response = BaseApplication.getServer().getWithQueryItems(url, query, false, null);
        } catch (UnauthorizedException e) {
            unauthorized = true;
            throw e;
        } catch (ForbiddenException e) {
            handleForbidden(e);
            throw e;
        }

        TableContentMapper mapper = new TableContentMapper();
        JsonNode root = mapper.readTree(response);
        if (root.has("meta")) {
            setCurrentPage(root.path("meta").path("current_page").asInt(1));
            setTotalPages(root.path("meta").path("total_page_count").asInt(1));
        }

        List<SearchItem> items = new ArrayList<SearchItem>();
        for (JsonNode node : root.path("data")) {
            items.add(mapper.readValue(node, itemClass));
        }
        return new SearchResults(items, getCurrentPage(), getTotalPages());
    }

    /**
     * Section title row placed before the first page of a content type's results.
     */
    public static class SearchItemHeader implements SearchItem {
        private final String title;

        public SearchItemHeader(String title) {
            this.title = title;
        }

        @Override
        public String getPreviewUrl() {
            return null;
        }

        @Override
        public String getSearchDetails() {
            return "";
        }

        @Override
        public String getSearchTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }
    }

    /**
     * "Load more" row placed after a page when later pages remain. The content type tells which
     * search to continue.
     */
    public static class SearchItemFooter implements SearchItem {
        private final ContentType contentType;
        private final String title;

        public SearchItemFooter(ContentType contentType, String title) {
            this.contentType = contentType;
            this.title = title;
        }

        public ContentType getContentType() {
            return contentType;
        }

        @Override
        public String getPreviewUrl() {
            return null;
        }

        @Override
        public String getSearchDetails() {
            return "";
        }

        @Override
        public String getSearchTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return RowType.FOOTER_ITEM.ordinal();
        }
    }
}
