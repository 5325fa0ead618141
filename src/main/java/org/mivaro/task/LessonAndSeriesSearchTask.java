/*
 * Runs a combined search over lesson assignments and lesson series assignments and packages both
 * into a LessonSearchResults. doInBackground passes the query and lesson type to search, which
 * URL-encodes them and then calls searchLessons and searchLessonSeries. Each of those fetches one
 * page of 25 from its own endpoint, updates the shared page counters from the response meta, and
 * flattens the items into a list grouped by year, with a header row opening each group. The page
 * fields are read when each request is built and are overwritten by the server's reply.
 */
package org.mivaro.task;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LessonSearchResults;
import org.mivaro.content.LessonSeriesAssignment;
import org.mivaro.content.SearchItem;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class LessonAndSeriesSearchTask extends CallbackAsyncTask {

    /**
     * Page to request for lessons; it is replaced by meta.current_page after a lesson fetch and
     * passed on in the results.
     */
    int currentLessonPage = 0;
    int currentSeriesPage = 0;
    /**
     * Filled from meta.total_page_count; it stays 0 if the response has no meta.
     */
    private int lessonTotalPages = 0;
    private int seriesTotalPages = 0;

    /**
     * A header row that sits in the lesson list as a LessonAssignment. It shows its year in upper
     * case, has an empty preview and empty details, and reports the header view type.
     */
    public static class SearchLessonHeader extends LessonAssignment implements SearchItem {

        private final String headerText;

        public SearchLessonHeader(String header) {
            headerText = header;
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares header text only, so two headers for the same year are equal.
            if (!(o instanceof SearchLessonHeader)) return false;
            return headerText.equals(((SearchLessonHeader) o).headerText);
        }

        @Override
        public String getPreviewUrl() {
            return "";
        }

        @Override
        public String getSearchDetails() {
            return "";
        }

        @Override
        public String getSearchTitle() {
            return headerText.toUpperCase();
        }

        @Override
        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }

    }

    /**
     * Series counterpart of SearchLessonHeader, typed as a LessonSeriesAssignment so it can sit in
     * the series list.
     */
    public static class SearchLessonSeriesHeader extends LessonSeriesAssignment implements SearchItem {

        private final String headerText;

        public SearchLessonSeriesHeader(String header) {
            headerText = header;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SearchLessonSeriesHeader)) return false;
            return headerText.equals(((SearchLessonSeriesHeader) o).headerText);
        }

        @Override
        public String getPreviewUrl() {
            return "";
        }

        @Override
        public String getSearchDetails() {
            return "";
        }

        @Override
        public String getSearchTitle() {
            return headerText.toUpperCase();
        }

        @Override
        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }

    }

    public LessonAndSeriesSearchTask(int currentLessonPage, int currentSeriesPage) {
        this.currentLessonPage = currentLessonPage;
        this.currentSeriesPage = currentSeriesPage;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Callers pass Strings, with the query in [0] and a lesson type or null in [1].
        // Any other element type fails this copy.
        return search(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Returns the parsed tree of a GET to url with the given query items; request and parse
     * exceptions pass up to the caller.
     */
    private static JsonNode fetchSearchJson(String url, List<String> query)
            throws IOException, ForbiddenException, UnauthorizedException {
        JsonNode responseJson = null;

        String contentResults = BaseApplication.getServer().getWithQueryItems(url, query, false,null);
        responseJson = new ObjectMapper().readTree(contentResults);

        return responseJson;
    }

    private LessonSearchResults search(String... args) {
        String searchQuery = null;
        // Used when the second argument is null.
        String lessonType = "sermon";

        LessonSearchResults results = null;

        // An empty array skips the search and returns null without recording an error. The array
        // must still have a second element, even a null one: a one-element array throws on args[1]
        // and ends in the catch below.
        if (args.length > 0) {
            try {
                searchQuery = URLEncoder.encode(args[0], "UTF-8");
                if (args[1] != null) {
                    lessonType = URLEncoder.encode(args[1], "UTF-8");
                }


                // Lessons are fetched before series. Each method catches its own exceptions, so a
                // failure in one gives a null list inside the results instead of aborting the
                // search.
                List<SearchItem> lessons = searchLessons(searchQuery, lessonType);
                List<SearchItem> series = searchLessonSeries(searchQuery, lessonType);

                results = new LessonSearchResults(lessons, series, currentLessonPage,
                        currentSeriesPage, lessonTotalPages, seriesTotalPages);


            } catch (Exception e) {
                setResultAndError(null, e);

                results = null;
            }
        }

        return results;
    }

    private List<SearchItem> searchLessons(final String searchQuery,
                                           final String lessonType) {
        List<SearchItem> lessons = new ArrayList<SearchItem>();
        boolean success = false;

        Map<String, List<SearchItem>> map = new HashMap<String, List<SearchItem>>();
        List<String> keys = new ArrayList<String>();

        try {
            JsonNode contentResults = fetchSearchJson(BaseApplication.getApiPath(false) + "/lesson/assignment",
                    new ArrayList<String>(){{
                add("page=" + String.valueOf(currentLessonPage));
                add("items_per_page=25");
                add("order=desc");
                add("order_by=given_date");
                add("lesson_type=" + lessonType);
                // The query is compared after URL encoding, which leaves default_search unchanged;
                // that value drops the content filter and lists everything of the lesson type.
                if (!searchQuery.equals("default_search")) {
                    add(String.format("content=%s", searchQuery));
                }
            }});
            TableContentMapper m = new TableContentMapper();

            if (contentResults.has("meta")) {
                // asInt(1) falls back to 1 when the value is not numeric. If meta lacks
                // current_page or total_page_count, get returns null and the resulting exception
                // is reported through setResultAndError.
                currentLessonPage = contentResults.path("meta").get("current_page").asInt(1);
                lessonTotalPages = contentResults.path("meta").get("total_page_count").asInt(1);
            }

            List<LessonAssignment> lessonList = m.readValue(contentResults.path("data"),
                    new TypeReference<List<LessonAssignment>>() {});

            List<SearchItem> activeList = new ArrayList<SearchItem>();
            String lastGroup = null;
            List<SearchItem> currentGroup = new ArrayList<SearchItem>();

            for (LessonAssignment la : lessonList) {
                // Items with an id of zero or less are left out.
                if (la.getId() > 0) {

                    String dateToAdd = la.getFormattedLessonCreatedYear();
                    // start a new group, headed by its year, whenever the year changes
                    if (dateToAdd != null && !dateToAdd.equals(lastGroup)) {
                        if (lastGroup != null) {
                            // A copy saves the finished group before the shared list is cleared
                            // and reused. Trace: years 2021, 2021, 2020 store [H2021, a, b] as a
                            // copy, then the same list object is refilled as [H2020, c].
                            map.put(lastGroup, new ArrayList<SearchItem>(currentGroup));
                        }
                        map.put(dateToAdd, currentGroup);

                        // The list just stored under the new year is cleared and given its header,
                        // so the new key points at the fresh group; currentGroup and activeList
                        // both end up as that same object.
                        currentGroup.clear();
                        currentGroup.add(0, new SearchLessonHeader(dateToAdd));
                        currentGroup = map.get(dateToAdd);

                        activeList = map.get(dateToAdd);
                        keys.add(dateToAdd);
                        lastGroup = dateToAdd;
                    }
                    // Items with a null year join the current group. Before any dated item they go
                    // into the initial activeList, which is never returned, so they are dropped.
                    activeList.add(la);
                }
            }
            // add the previous list of items
            map.put(lastGroup, currentGroup);

            // add all the items, in order of date
            for (String key : keys) {
                // keys holds each year in the order its group opened, so under the descending
                // request the newest year comes first. An empty page leaves keys empty and the
                // returned list empty.
                lessons.addAll(map.get(key));
            }

            success = true;
        }  catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        // null, not an empty list, tells the caller that the lesson search failed.
        return success ? lessons : null;
    }

    /**
     * Mirrors searchLessons for series. Results are ordered by earliest_lesson_date and grouped by
     * the year of each series' earliest lesson, with SearchLessonSeriesHeader rows.
     */
    private List<SearchItem> searchLessonSeries(final String searchQuery,
                                                final String lessonType) {
        List<SearchItem> lessonSeries = new ArrayList<SearchItem>();
        boolean success = false;

        Map<String, List<SearchItem>> map = new HashMap<String, List<SearchItem>>();
        List<String> keys = new ArrayList<String>();

        try {
            JsonNode contentResults = fetchSearchJson(BaseApplication.getApiPath(false) + "/lesson-series/assignment",
                    new ArrayList<String>(){{
                add("page=" + String.valueOf(currentSeriesPage));
                add("items_per_page=25");
                add("lesson_type=" + lessonType);
                add("order=desc");
                add("order_by=earliest_lesson_date");
                if (!searchQuery.equals("default_search")) {
                    add(String.format("content=%s", searchQuery));
                }
            }});

            if (contentResults.has("meta")) {
                currentSeriesPage = contentResults.path("meta").get("current_page").asInt(1);
                seriesTotalPages = contentResults.path("meta").get("total_page_count").asInt(1);
            }

            List<LessonSeriesAssignment> lessonSeriesList = (
                    new TableContentMapper()).readValue(
                    contentResults.path("data"),
                    new TypeReference<List<LessonSeriesAssignment>>() {});

            List<SearchItem> activeList = new ArrayList<SearchItem>();
            String lastGroup = null;
            List<SearchItem> currentGroup = new ArrayList<SearchItem>();

            for (LessonSeriesAssignment lsa : lessonSeriesList) {
                if (lsa.getId() > 0) {

                    String dateToAdd = lsa.getFormattedLessonSeriesEarliestLessonDateYear();
                    // start a new group, headed by its year, whenever the year changes
                    if (dateToAdd != null && !dateToAdd.equals(lastGroup)) {
                        if (lastGroup != null) {
                            map.put(lastGroup, new ArrayList<SearchItem>(currentGroup));
                        }
                        map.put(dateToAdd, currentGroup);

                        currentGroup.clear();
                        currentGroup.add(0, new SearchLessonSeriesHeader(dateToAdd));
                        currentGroup = map.get(dateToAdd);

                        activeList = map.get(dateToAdd);
                        keys.add(dateToAdd);
                        lastGroup = dateToAdd;
                    }
                    activeList.add(lsa);
                }
            }
            // add the previous list of items
            map.put(lastGroup, currentGroup);

            // add all the items, in order of date
            for (String key : keys) {
                lessonSeries.addAll(map.get(key));
            }

            success = true;
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        // Returns null on any failure, and the results then carry null as the series list.
        return success ? lessonSeries : null;
    }
}
