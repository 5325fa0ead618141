/*
 * Keeps a church as a JSON string in the app's default SharedPreferences rather than in the
 * database. Both methods use the same preference key and the same TableContentMapper, so a saved
 * church reads back through getChurch. JSON errors in either direction become DAOException.
 */
package org.mivaro.persistence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Church;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.utils.BaseApplication;

public class ChurchDAOPreferences implements ChurchDAO {
    private ObjectMapper mapper = new TableContentMapper();
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());

    @Override
    public Church getChurch() {
        new Database();
        Church church = null;
        final String AccountKey = "org.mivaro.content.AccountDAOPreferences.KEY_ACCOUNT";
        // A missing key yields null, so getChurch returns null when nothing has been saved yet.
        String churchJson = preferences.getString(AccountKey, null);
        if (churchJson != null) {
            try {
                church = mapper.readValue(churchJson,Church.class);
            } catch (IOException e) {
                throw new DAOException(e);
            }
        }
        return church;
    }

    @Override
    public void saveChurch(Church church) {
        try {
            String churchJson = mapper.writeValueAsString(church);
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so a following getChurch already sees the new JSON.
            preferences.edit().putString("org.mivaro.content.AccountDAOPreferences.KEY_ACCOUNT", churchJson).apply();
        } catch (IOException e) {
            throw new DAOException(e);
        }
    }
}
