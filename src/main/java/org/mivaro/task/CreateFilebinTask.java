/*
 * Runs a background request that creates a filebin for a given target and returns the "data" node
 * of the JSON reply. The target's string form is the only parameter, sent to <api url>/filebin
 * with 201 as the expected status. An unauthorized reply sets the inherited unauthorized flag and
 * other failures go to setResultAndError; in both cases the task returns null.
 */
package org.mivaro.task;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

import java.util.HashMap;

public class CreateFilebinTask extends CallbackAsyncTask {

    private final ShareLocation location;

    Target target;

    public CreateFilebinTask(Account account, Target target)   {
        super();
        this.target = target;
        // The account is kept as the share location.
        this.location = account;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadFilebin();
    }

    private JsonNode loadFilebin() {
        JsonNode filebin = null;
        try {
            // params for request
            HashMap<String, String> params = new HashMap<String, String>() {{
                // This runs inside an anonymous HashMap subclass's initializer (double-brace
                // initialization) and reads target when the task executes.
                put("target", target.toString());
            }};

            // build URL for request
            String filebinUrl = BaseApplication.getApiUrl(false)+"/filebin";


            String response = BaseApplication.getServer().getWithParams(filebinUrl, params, 201);
            JsonNode root = (new ObjectMapper()).readTree(response);

            // path() gives a missing node rather than null when "data" is absent, so a parsed
            // reply without it still returns a non-null node.
            filebin = root.path("data");
        }
        catch (UnauthorizedException e) {
            unauthorized = true;
        }
        catch (Exception e) {
            setResultAndError(null, e);
        }
        return filebin;
    }

}
