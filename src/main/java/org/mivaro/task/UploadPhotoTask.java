/*
 * Uploads a bitmap photo in two steps: it creates a filebin for the given target in the account's
 * location, then sends the bitmap into that filebin and reloads it as a FileBin. The id read from
 * the first response ties the steps together, and the upload only starts when that id is
 * non-empty. A failure in either step sets the unauthorized flag, calls handleForbidden or records
 * the error, and the task then returns null.
 */
package org.mivaro.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Account;
import org.mivaro.content.FileBin;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class UploadPhotoTask extends CallbackAsyncTask {

    private Account account;
    Target target;
    private Bitmap photo;

    public UploadPhotoTask(Account account, Bitmap photo, Target target) {
        this.account = account;
        this.target = target;
        this.photo = photo;
    }

    /**
     * Returns the id found at data.id in the creation response, or null when any step throws.
     */
    private String createFilebin() {
        String id = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("target", target.toString());
            }};
            String path = "/" + account.getLocationType().getName() + "/" + account.getId() + "/filebin";
            String response = BaseApplication.getServer().getWithParams(path, params, 201);
            id = new ObjectMapper().readTree(response).path("data").path("id").asText();
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        return id;
    }

    /**
     * Needs an id from createFilebin; a failure in either the upload or the reload leaves the
     * result null.
     */
    private FileBin uploadFile(String id) {
        FileBin fileBin = null;
        try {
            String uploadPath = "/" + account.getLocationType().getName() + "/" + account.getId() + String.format("/filebin/%s/file", id);
            BaseApplication.getServer().uploadBitmap(uploadPath, photo);
            // reload the filebin to get its state after the upload
            String fileBinPath = "/" + account.getLocationType().getName() + "/" + account.getId() + "/filebin/" + id;
            String response = BaseApplication.getServer().getWithQueryItems(fileBinPath, new ArrayList(), false, null);
            JsonNode node = new ObjectMapper().readTree(response).path("data");
            // The data node is mapped with the table content mapper, not the plain ObjectMapper
            // used to parse the text.
            fileBin = new TableContentMapper().readValue(node, FileBin.class);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }
        return fileBin;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String id = createFilebin();
        // An empty or missing id means creation failed, so no upload is tried.
        if (!TextUtils.isEmpty(id)) return uploadFile(id);
        return null;
    }
}
