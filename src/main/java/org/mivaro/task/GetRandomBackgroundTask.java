/*
 * Picks a login background image in the background. It GETs /login-default-background-image,
 * collects the "huge" URL of each entry under the response's data node, and returns one of them at
 * random. On failure it returns null: an IOException is stored through setResultAndError, an
 * unauthorized response sets the unauthorized flag, and a forbidden one goes to handleForbidden.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class GetRandomBackgroundTask extends CallbackAsyncTask {

    public GetRandomBackgroundTask() {}

    private String pickRandomBackgroundUrl() {
        try {
            final String path = "/login-default-background-image";
            String r = BaseApplication.getServer().getWithQueryItems(path, null, true, null);

            // aaaand if that worked, we'll have JSON to parse
            JsonNode pathNode = new ObjectMapper().readTree(r);
            pathNode = pathNode.get("data");

            // parse the results into a sane collection
            List<String> backgroundImages = new ArrayList<>();
            for (JsonNode n : pathNode) {
                // Entries without a huge field are skipped, so the pool can be smaller than the
                // data list.
                if (n.has("huge")) {
                    String url = n.get("huge").asText();
                    backgroundImages.add(url);
                }
            }

            // randomly choose one image to return to onPostExecute
            if (backgroundImages.size() > 0) {
                Random randGenerator = new Random();
                // nextInt excludes its bound: with three URLs it returns 0, 1 or 2, each equally
                // likely.
                int randIndex = randGenerator.nextInt(backgroundImages.size());
                return backgroundImages.get(randIndex);
            }
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        // Reached when no entry had a huge URL or when one of the listed exceptions was caught.
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return pickRandomBackgroundUrl();
    }
}
