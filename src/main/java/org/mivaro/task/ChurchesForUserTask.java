/*
 * Collects the churches from every page of the church listing and sorts them by name ignoring
 * case. When a church id is configured in BuildConfig, it narrows the result to that church.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.mivaro.BuildConfig;
import org.mivaro.content.Church;
import org.mivaro.content.Metadata;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class ChurchesForUserTask extends CallbackAsyncTask {

    private List<Church> fetchChurches() {
        List<Church> churchList = new ArrayList<Church>();
        try {
            // The first page supplies the paging metadata. With current page 1 and total 3 the
            // loop fetches pages 2 and 3, and a total of 1 skips the loop.
            Metadata metadata = fetchPage(churchList, 1);
            int totalPageCount = metadata.getTotalPageCount();
            int currentPage = metadata.getCurrentPage();
            while (currentPage < totalPageCount) {
                fetchPage(churchList, ++currentPage);
            }
        } catch (IOException e) {
            // Pages gathered before the failure are kept: the same list is recorded with the error
            // and is still sorted and filtered below. A forbidden failure likewise continues with
            // what was collected, while an unauthorized failure returns null at once.
            setResultAndError(churchList, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
            return null;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }

        Collections.sort(churchList, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return ((Church) obj1).getName().toLowerCase().compareTo(((Church) obj2).getName().toLowerCase());
            }
        });

        // a configured church id limits the result to that single church
        if (BuildConfig.CHURCH_ID != null && BuildConfig.CHURCH_ID > 0) {
            // Returns a new one-element list holding the matching church, or an empty list when no
            // fetched church has that id.
            for (Church c : churchList) {
                if (c.getId() == BuildConfig.CHURCH_ID) {
                    churchList = new ArrayList<Church>();
                    churchList.add(c);
                    return churchList;
                }
            }
            return new ArrayList<Church>();
        }
        return churchList;
    }

    /**
     * Appends the page's churches to the caller's list in place and returns the page's metadata
     * for the paging loop.
     */
    private static Metadata fetchPage(List<Church> churchList, int page) throws IOException, ForbiddenException, UnauthorizedException {
        List<String> params = new ArrayList<String>();
        params.add("page=" + page);

        String responseTxt = BaseApplication.getServer().getWithQueryItems("/church", params, true, null);
        TableContentMapper mapper = new TableContentMapper();
        JsonNode node = mapper.readTree(responseTxt);
        Metadata metadata = mapper.readValue(node.get("meta"), Metadata.class);
        Church[] churches = mapper.readValue(node.get("data"), Church[].class);
        Collections.addAll(churchList, churches);
        return metadata;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchChurches();
    }
}
