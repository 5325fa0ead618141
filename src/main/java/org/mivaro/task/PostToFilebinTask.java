/*
 * Uploads one bitmap into a file bin and then reads the bin back, so the caller receives the bin's
 * current file list. The two requests run one after the other on the background thread, and the
 * read happens only if the upload call returned without throwing. Failures set the inherited
 * unauthorized flag, go to handleForbidden, or are recorded with setResultAndError, and the task
 * result is then null.
 */
package org.mivaro.task;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class PostToFilebinTask extends CallbackAsyncTask {
    private String binId;
    private Bitmap bitmap;
    private final ShareLocation location;

    public PostToFilebinTask(Account location, String binId, Bitmap bitmapFile) {
        this.binId = binId;
        this.bitmap = bitmapFile;
        this.location = location;
    }

    private JsonNode uploadAndFetchFiles() {
        JsonNode files = null;
        try {
            // upload image
            String uriPath = BaseApplication.getUriPrefix(false) + String.format("/filebin/%s/file", binId);
            // The bitmap goes to /filebin/{binId}/file; for binId "abc" the path ends in
            // /filebin/abc/file.
            BaseApplication.getServer().uploadBitmap(uriPath, bitmap);

            // fetch files
            uriPath = BaseApplication.getUriPrefix(false) + "/filebin/" + binId;
            // The follow-up read sends no query items, with an empty list instead of null.
            String response = BaseApplication.getServer().getWithQueryItems(uriPath, new ArrayList<>(), false, null);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode fileBin = mapper.readTree(response);
            // Jackson's path() yields a missing node instead of null when data or files is absent,
            // so the result is non-null whenever the response parsed.
            files = fileBin.path("data").path("files");
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return files;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return uploadAndFetchFiles();
    }
}
