package org.mivaro.task;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.api.DefaultTableApi;
import org.mivaro.http.Server;

/**
 * Posts one analytics event as JSON to the analytics API, signed with the analytics key. The body
 * is the event map plus its "id" and "context". Returns the response body.
 */
public class TableAnalyticsTask extends CallbackAsyncTask<Void, Void, String> {

    private static final String apiKey = "YOUR_ANALYTICS_API_KEY";
    private static final String apiSecret = "YOUR_ANALYTICS_API_SECRET";

    private final String id;
    private final Map<String, Object> event;
    private final Map<String, Object> context;

    public TableAnalyticsTask(String id, Map<String, Object> event, Map<String, Object> context) {
        this.id = id;
        this.event = event;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        try {
            Map<String, Object> body = new HashMap<>(event);
            body.put("id", id);
            body.put("context", context);
            String json = new ObjectMapper().writeValueAsString(body);
            response = Server.postSigned(new URL(DefaultTableApi.analyticsApiUrl + "/event"), json, apiKey, apiSecret);
        } catch (IOException e) {
            setResultAndError(null, e);
        }
        return response;
    }
}
