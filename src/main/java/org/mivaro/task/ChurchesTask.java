/*
 * Searches the first page of the church listing by optional name and coordinates. It sorts the
 * results by distance when coordinates are given, or by name otherwise, and narrows them to the
 * BuildConfig church id when one is configured. The constructor chosen decides which filters
 * apply, and setItemsPerPage must be called before the task runs. It returns null only on an
 * unauthorized failure; other failures yield the churches gathered so far, possibly none.
 */
package org.mivaro.task;

import java.io.IOException;
import java.math.BigDecimal;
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

public class ChurchesTask extends CallbackAsyncTask {
    private static final String TAG = ChurchesTask.class.getSimpleName();

    /**
     * Null means the filter is not set; latitude and longitude are used only as a pair.
     */
    private String name;
    private Double latitude, longitude;
    private Integer itemsPerPage;

    public ChurchesTask() {
    }

    public ChurchesTask(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public ChurchesTask(String name) {
        this.name = name;
    }

    public ChurchesTask(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private List<Church> fetchChurches() {
        List<Church> churchList = new ArrayList<Church>();
        try {
            List<String> params = new ArrayList<String>();
            // Only page 1 is requested, with 50 items unless setItemsPerPage gave another count.
            params.add("page=1");
            if (itemsPerPage != null) {
                params.add("items_per_page=" + itemsPerPage);
            } else {
                params.add("items_per_page=50");
            }
            // A name search includes churches without activity; without a name, only churches with
            // activity are listed.
            if (name != null) {
                params.add("name=" + name);
                params.add("only_with_activity=0");
            } else {
                params.add("only_with_activity=1");
            }
            if (latitude != null && longitude != null) {
                params.add("latitude=" + latitude);
                params.add("longitude=" + longitude);
            }
            String responseTxt = BaseApplication.getServer().getWithQueryItems("/church", params, true, null);
            TableContentMapper mapper = new TableContentMapper();
            JsonNode jsonTree = mapper.readTree(responseTxt);
            Metadata metadata = mapper.readValue(jsonTree.get("meta"), Metadata.class);
            Church[] churches = mapper.readValue(jsonTree.get("data"), Church[].class);
            Collections.addAll(churchList, churches);
        } catch (IOException e) {
            // Churches are added only after a full parse, so on an IOException the list recorded
            // with the error is empty. The method then goes on to sort and filter it.
            setResultAndError(churchList, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
            return null;
        } catch (ForbiddenException e) {
            // A forbidden failure is recorded and the method continues, ending with an empty list.
            handleForbidden(e);
        }

        if (latitude != null && longitude != null) {
            // Sorts by ascending distance with missing distances last; distances 2.5, none, 1.0
            // sort to 1.0, 2.5, none.
            Collections.sort(churchList, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    BigDecimal dist1 = ((Church) obj1).getDistance();
                    BigDecimal dist2 = ((Church) obj2).getDistance();
                    if ((dist1 == null) && (dist2 == null)) {
                        return 0;
                    } else if (dist1 == null) {
                        return 1;
                    } else if (dist2 == null) {
                        return -1;
                    } else {
                        return dist1.compareTo(dist2);
                    }
                }
            });
        } else {
            // Without coordinates, names are compared in lower case.
            Collections.sort(churchList, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    return ((Church) obj1).getName().toLowerCase().compareTo(((Church) obj2).getName().toLowerCase());
                }
            });
        }

        // a configured church id limits the result to that single church
        if (BuildConfig.CHURCH_ID != null && BuildConfig.CHURCH_ID > 0) {
            // The first church whose id matches is returned alone in a new list; if none matches,
            // the result is empty.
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

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchChurches();
    }

    public void setItemsPerPage(Integer itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

}
