/*
 * Loads one church by id, then its preferences in a second request, and attaches them before
 * returning the church, or returns null if the church request fails.
 */
package org.mivaro.task;

import java.io.IOException;

import org.mivaro.content.Church;
import org.mivaro.content.ChurchPreferenceCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

/**
 * The purpose of this task is to find a specific church.
 */
public class ChurchTask extends CallbackAsyncTask {
    private final int churchId;

    public ChurchTask(int id) {
        churchId = id;
    }

    private Church fetchChurch() {
        // For id 5 the church path is "/church/5" and the preferences path is
        // "/church/5/preference"; neither request sends query items.
        String path = "/church/" + churchId;
        try {
            String responseTxt = BaseApplication.getServer().getWithQueryItems(path, null, false, null);
            TableContentMapper mapper = new TableContentMapper();
            Church church = mapper.readValue(mapper.readTree(responseTxt).path("data"), Church.class);
            // A failed preferences request records its error or access flag and returns null. The
            // church is then still returned, with null preferences, while onPostExecute routes by
            // the recorded failure.
            church.setChurchPreferenceCollection(getChurchPreferences());
            return church;
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        return null;
    }

    private ChurchPreferenceCollection getChurchPreferences() {
        String path = String.format("/church/%s/preference", churchId);
        try {
            String responseTxt = BaseApplication.getServer().getWithQueryItems(path, null, false, null);
            TableContentMapper mapper = new TableContentMapper();
            // The whole response is mapped here, unlike the church request, which maps only
            // "data".
            return mapper.readValue(mapper.readTree(responseTxt), ChurchPreferenceCollection.class);
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchChurch();
    }

}
