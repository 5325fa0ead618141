/*
 * Stores campuses in the campus table, keyed by the owning account's id. Reading selects the rows
 * whose account_id matches, converts them with CampusContract, then attaches each campus's
 * location stream from the location-stream DAO. Writing converts the campus and adds account_id
 * before inserting.
 */
package org.mivaro.persistence;

import android.content.ContentValues;

import java.sql.SQLException;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.Campus;
import org.mivaro.utils.BaseApplication;

public class CampusDAODatabase implements CampusDAO {

    @Override
    public List<Campus> getCampuses(Account account) {
        // Constructing a Database creates the shared OpenHelper on first use; the static Database
        // calls below dereference it, so this must come first.
        new Database();
        DatabaseQuery<List<Campus>> selectCampuses = new DatabaseQuery<>("campus", CampusContract.CAMPUS_LIST_CONVERTER);
        selectCampuses.setWhereClause("account_id=?");
        selectCampuses.setWhereArgs(new String[]{Long.toString(account.getId())});
        try {
            Database.query(selectCampuses);
            List<Campus> campusList = selectCampuses.getResult();
            // One findByLocation call is made per campus, so the cost grows with the number of
            // campuses returned.
            for (Campus campus : campusList) {
                campus.setStream(BaseApplication.get().getDAOFactory().createLocationStreamDAO().findByLocation(campus));
            }
            return campusList;
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public void addCampus(Account account, Campus campus) {
        new Database();
        ContentValues values = CampusContract.CONTENT_VALUES_CONVERTER.toContentValues(campus);
        // Campus ids are unique with ON CONFLICT REPLACE, so adding a campus whose id already
        // exists replaces that row, including its account_id.
        values.put("account_id", account.getId());
        try {
            Database.insert("campus", values);
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }
}
