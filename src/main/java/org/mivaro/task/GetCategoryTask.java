/*
 * Loads the categories of one category type. A first request learns the total count. When that
 * count is above zero, a second request asks for all of them on one page, and the result is sorted
 * by name. Serve categories are filtered by a serve type id sent as a query item. Failures go
 * through the inherited error, unauthorized and forbidden handling, and the method then returns
 * null.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.Account;
import org.mivaro.content.Category;
import org.mivaro.content.Category$CategoryType;
import org.mivaro.content.CategoryCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

public class GetCategoryTask extends CallbackAsyncTask {

    Account account;
    Category$CategoryType categoryType;
    /**
     * Sent only for SERVE searches. The two-argument constructor leaves it at 0, which sends
     * "serve_type_id=0".
     */
    int serveTypeId;

    public GetCategoryTask(Account account, Category$CategoryType serchType) {

        this.categoryType = serchType;
        this.account = account;
    }

    public GetCategoryTask(Account account, Category$CategoryType serchType, int serveTypeId) {
        this.categoryType = serchType;
        this.account = account;
        this.serveTypeId = serveTypeId;
    }

    private List<Category> fetchCategories() {


        String BaseUrl = BaseApplication.getApiUrl(false);
        String urlValue = BaseUrl + "/" + categoryType.getName() + "/category";
        Server server = BaseApplication.getServer();

        TableContentMapper mapper;
        ArrayList<String> queryItems = new ArrayList<String>();
        if (categoryType == Category$CategoryType.SERVE) {
            queryItems.add("serve_type_id=" + serveTypeId);
        }
        List<Category> categoryList = new ArrayList<>();
        try {

            String response = server.getWithQueryItems(urlValue, queryItems, false, null);
            mapper = new TableContentMapper();
            JsonNode tree = mapper.readTree(response);
            CategoryCollection collection = mapper.readValue(tree, CategoryCollection.class);

            // categoryList is still empty here, so dataSize is 0. The second request therefore
            // runs whenever the first reports a total above zero.
            int dataSize = categoryList.size();
            if (dataSize < collection.getTotalCount()) {
                categoryList.clear();
                // For a total of 37, the second request adds items_per_page=37 and page=1 after
                // any serve_type_id item, so every category arrives in one response.
                queryItems.add("items_per_page=" + collection.getTotalCount());
                queryItems.add("page=1");
                response = server.getWithQueryItems(urlValue, queryItems, false, null);
                tree = mapper.readTree(response);
                collection = mapper.readValue(tree, CategoryCollection.class);
                // Sorts the items in place by category name with String.compareTo, which is
                // case-sensitive.
                Collections.sort(collection.getItems(), new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Category x1 = (Category) o1;
                        Category x2 = (Category) o2;
                        return x1.getCategoryName().compareTo(x2.getCategoryName());
                    }
                });

            }
            // With a total of zero, the first response's items are returned unsorted.
            return collection.getItems();
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            this.unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        // Reached only after a caught failure.
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        return fetchCategories();
    }
}
