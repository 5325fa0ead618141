/*
 * Provides the shared paging and request logic for the search tasks. Subclasses call searchSection
 * from doInBackground, which builds the query and calls fetchResults. fetchResults does the GET,
 * updates currentPage and totalPages from the response's meta and maps the data array.
 * searchSection then uses those counters to decide whether to add a SearchItemHeader at the top
 * and a SearchItemFooter at the end. Errors are recorded on the task instead of being thrown.
 */
package org.mivaro.task;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.table.pillarbiblefellowship.R;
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
    /**
     * For a new task this stays 0 until a response with meta arrives, so a response without meta
     * gets no load-more footer.
     */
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
            // Missing or non-numeric values fall back to 1, so a meta object without counts is
            // treated as a single page.
            setCurrentPage(root.path("meta").path("current_page").asInt(1));
            setTotalPages(root.path("meta").path("total_page_count").asInt(1));
        }

        List<SearchItem> items = new ArrayList<SearchItem>();
        // path returns a missing node when data is absent, and iterating it yields nothing, so the
        // result is an empty list rather than an exception.
        for (JsonNode node : root.path("data")) {
            items.add(mapper.readValue(node, itemClass));
        }
        return new SearchResults(items, getCurrentPage(), getTotalPages());
    }

    /**
     * Searches one content section: params[0] is the query, sent as queryKey with the given filters,
     * 15 per page, most recently modified first. The first page gets a header and every page but
     * the last a load-more footer. Without a query the result is null and no error is set.
     */
    final SearchResults searchSection(String[] params, String path, String queryKey, List<String> filters,
            Class<? extends SearchItem> itemClass, int headerResId, ContentType footerType) {
        SearchResults results = null;
        if (params.length > 0) {
            try {
                // Copied because the filters may be a fixed-size list such as Arrays.asList, which
                // cannot take the added parameters.
                ArrayList<String> query = new ArrayList<String>(filters);
                // The query is URL-encoded as UTF-8; for example, a title of "food bank" becomes
                // title=food+bank.
                query.add(queryKey + "=" + URLEncoder.encode(params[0], "UTF-8"));
                query.add("page=" + getCurrentPage());
                query.add("items_per_page=15");
                query.add("order=desc");
                query.add("order_by=modified_date");
                results = fetchResults(BaseApplication.getUriPrefix(true) + path, query, itemClass);
                // Only page 1 gets the header, and only when it found something, so an empty first
                // page has no header.
                if (getCurrentPage() == 1 && results.getContent().size() > 0) {
                    results.getContent().add(0, new SearchItemHeader(BaseApplication.getAppContext().getString(headerResId)));
                }
                // With 5 pages, pages 1 to 4 end with the footer and page 5 does not; a response
                // that reports 1 page never gets one.
                if (getCurrentPage() < getTotalPages()) {
                    results.getContent().add(new SearchItemFooter(footerType,
                            BaseApplication.getAppContext().getString(R.string.load_more)));
                }
            } catch (Exception e) {
                setResultAndError(null, e);
            }
        }
        return results;
    }

    /**
     * Section title row placed before the first page of a content type's results.
     */
    public static class SearchItemHeader implements SearchItem {
        /**
         * The title is the localised section name passed by searchSection; the header has no
         * preview image and an empty detail line.
         */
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
