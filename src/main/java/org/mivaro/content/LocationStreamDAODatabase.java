/*
 * Stores location streams in the location_streams table, converting rows and objects through
 * LocationStreamContract. Each call opens a new Database, and an SQLException is rethrown wrapped
 * in DAOException, which is unchecked because neither method declares it.
 */
package org.mivaro.content;

import java.sql.SQLException;

import org.mivaro.persistence.DAOException;
import org.mivaro.persistence.Database;
import org.mivaro.persistence.DatabaseQuery;
import org.mivaro.persistence.LocationStreamContract;

public class LocationStreamDAODatabase implements LocationStreamDAO {

    @Override
    public final LocationStream findByLocation(ShareLocation shareLocation) {
        Database database = new Database();
        DatabaseQuery<LocationStream> databaseQuery = new DatabaseQuery<>("location_streams", LocationStreamContract.cursorConverter);
        // The row is found by the location's own id.
        databaseQuery.setWhereClause("id=?");
        databaseQuery.setWhereArgs(new String[]{Long.toString(shareLocation.getId())});
        try {
            database.query(databaseQuery);
        } catch (SQLException iOException) {
            throw new DAOException(iOException);
        }
        LocationStream locationStream = (LocationStream) databaseQuery.getResult();
        // The caller's location object is attached to the loaded stream; when the query yields
        // null, null is returned.
        if (locationStream != null)
            locationStream.setLocation(shareLocation);
        return locationStream;

    }

    @Override
    public final void save(LocationStream locationStream) {
        Database database = new Database();
        try {
            // Each save inserts the converted values of the whole stream.
            database.insert("location_streams", LocationStreamContract.contentValuesConverter.toContentValues(locationStream));
        } catch (SQLException iOException) {
            throw new DAOException(iOException);
        }
    }
}
