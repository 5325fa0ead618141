/*
 * Loads one assignment from a location's API and maps the response's "data" object into the
 * Assignment subclass that fits its content type. The content type picks both the path segment and
 * the class to map into. For serve and shared items, the class is chosen from the content's
 * serve_type_id instead. IO, authorization and permission failures go through the inherited
 * handling and yield null.
 */
package org.mivaro.task;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LocationType;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.content.SimpleShareLocation;
import org.mivaro.content.TopicAssignment;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

public class GetContentAssignmentTask extends CallbackAsyncTask {

    private ContentType contentType;
    private long assignmentId;
    private LocationType locationType;
    private int locationId;

    public GetContentAssignmentTask(ContentType contentType, long assignmentId, LocationType locationType, int locationId) {
        this.contentType = contentType;
        this.assignmentId = assignmentId;
        this.locationType = locationType;
        this.locationId = locationId;
    }

    private Assignment fetchAssignment() {
        String path = null;
        // SERVE and SHARED_ITEM share one path; the concrete class is decided only after the
        // response is read.
        switch(contentType) {
            case TOPIC:
                path = "/topic/assignment";
                break;
            case SERVE:
            case SHARED_ITEM:
                path = "/serve/assignment";
                break;
            case PRAYER:
                path = "/prayer/assignment";
                break;
            case LESSON:
                path = "/lesson/assignment";
                break;
        }
        // For TOPIC assignment 31 this gives getLocationApiUrl(location) + "/topic/assignment/31".
        String urlValue = String.format("%s%s/%s", BaseApplication.getLocationApiUrl(new SimpleShareLocation(locationType, locationId)), path, this.assignmentId);

        Server server = BaseApplication.getServer();


        TableContentMapper mapper;

        try {
            String response = server.getWithQueryItems(urlValue, null, false, null);
            mapper = new TableContentMapper();
            JsonNode tree = mapper.readTree(response);
            switch(contentType) {
                case TOPIC:
                    return mapper.readValue(tree.path("data"), TopicAssignment.class);
                case LESSON:
                    return mapper.readValue(tree.path("data"), LessonAssignment.class);
                case PRAYER:
                    return mapper.readValue(tree.path("data"), PrayerAssignment.class);
                case SERVE:
                case SHARED_ITEM:
                    int typeId;
                    try {
                        // asInt(1) treats a missing or non-numeric serve_type_id as 1, so such
                        // content maps to ServeAssignment.
                        typeId = tree.path("data").path("content").path("serve_type_id").asInt(1);

                        // Types 2 and 3 map to SharedItemAssignment. Other values leave the switch
                        // and continue past the catch.
                        switch (typeId) {
                            case 1:
                                return mapper.readValue(tree.path("data"), ServeAssignment.class);
                            case 2:
                            case 3:
                                return mapper.readValue(tree.path("data"), SharedItemAssignment.class);
                        }
                    } catch (Exception e) {
                        // If mapping inside the block throws, the data is read again as a
                        // ServeAssignment. An IOException from this retry reaches the outer
                        // handler.
                        return mapper.readValue(tree.path("data"), ServeAssignment.class);
                    }
                    // Any other serve type is read as a prayer assignment
                    return mapper.readValue(tree.path("data"), PrayerAssignment.class);
            }
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            this.unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        // Also reached, with no error recorded, when the content type matches none of the mapping
        // cases.
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchAssignment();
    }
}
