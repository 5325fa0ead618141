/*
 * Hands out the database-backed DAO implementations and creates a new instance on each call. The
 * create methods are static, so they behave the same whether called on the class or on an
 * instance, such as the one BaseApplication returns.
 */
package org.mivaro.persistence;

import android.content.Context;

import org.mivaro.content.GroupDAO;
import org.mivaro.content.LocationStreamDAO;
import org.mivaro.content.LocationStreamDAODatabase;

public class DAOFactory {
    @SuppressWarnings("UnusedDeclaration")
    private final Context context;

    public DAOFactory(Context context) {
        // Only the application context is kept, so the factory holds no reference to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
    }

    public static ChurchDAO createChurchDAO() {
        return new ChurchDAODatabase();
    }

    public static GroupDAO createGroupDAO() {
        return new GroupDAODatabase();
    }

    public static CampusDAO createCampusDAO() {
        return new CampusDAODatabase();
    }

    public static LocationStreamDAO createLocationStreamDAO() {
        return new LocationStreamDAODatabase();
    }

    public static LessonNoteDAO createLessonNoteDAO() { return new LessonNoteDAODatabase(); }
}
