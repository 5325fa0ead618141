/*
 * Keeps one church in the churches table and rebuilds its related data on read. getChurch loads
 * the first row, then fills in groups, campuses and the location stream from their own DAOs.
 * saveChurch replaces the table contents with the given church.
 */
package org.mivaro.persistence;

import java.sql.SQLException;

import org.mivaro.content.Church;
import org.mivaro.utils.BaseApplication;

public class ChurchDAODatabase implements ChurchDAO {

    @Override
    public Church getChurch() {
        DatabaseQuery<Church> churchQuery = new DatabaseQuery<>("churches", ChurchContract.CHURCH_CONVERTER);
        new Database();
        try {
            Database.query(churchQuery);
        } catch (SQLException e) {
            throw new DAOException(e);
        }

        Church church = churchQuery.getResult();
        if (church == null) {
            return null;
        }

        // The church is passed where an Account is expected, so groups and campuses are matched on
        // an account_id equal to the church id.
        church.setGroups(BaseApplication.get().getDAOFactory().createGroupDAO().getGroups(church));
        church.setCampuses(BaseApplication.get().getDAOFactory().createCampusDAO().getCampuses(church));
        church.setStream(BaseApplication.get().getDAOFactory().createLocationStreamDAO().findByLocation(church));

        // getResult returns the same object that was just filled in above.
        return churchQuery.getResult();
    }

    @Override
    public void saveChurch(Church church) {
        new Database();
        try {
            // Deleting every row with a different id and then inserting leaves the given church as
            // the only row. A row with the same id is replaced by the table's ON CONFLICT REPLACE
            // rule.
            Database.delete("churches", "id<>?", new String[] {Integer.toString(church.getId())});
            Database.insert("churches", ChurchContract.CONTENT_VALUES_CONVERTER.toContentValues(church));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }
}
