/*
 * Reads the campuses stored for an account and adds a campus under that account.
 */
package org.mivaro.persistence;

import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.Campus;

public interface CampusDAO {

    List<Campus> getCampuses(Account account);
    void addCampus(Account account, Campus campus);
}
