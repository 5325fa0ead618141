/*
 * Reads and writes groups in the groups table, scoped by an account id. getGroups selects the rows
 * whose account_id matches and converts them with GroupContract's list converter. saveGroup
 * converts a group, tags it with the account id and inserts it.
 */
package org.mivaro.persistence;

import android.content.ContentValues;

import java.sql.SQLException;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.Group;
import org.mivaro.content.GroupDAO;

public class GroupDAODatabase implements GroupDAO {

    @Override
    public List<Group> getGroups(Account account) {
        DatabaseQuery<List<Group>> accountQuery = new DatabaseQuery<>("groups", GroupContract.GROUP_LIST_CONVERTER);
        String where = "account_id=?";
        String[] params = new String[] {Long.toString(account.getId())};
        accountQuery.setWhereClause(where);
        accountQuery.setWhereArgs(params);
        new Database();
        try {
            Database.query(accountQuery);
        } catch (SQLException e) {
            throw new DAOException(e);
        }
        // If conversion failed, DatabaseQuery swallowed the error, and this returns null instead
        // of a list.
        return accountQuery.getResult();
    }

    @Override
    public void saveGroup(Account account, Group group) {
        new Database();
        ContentValues values = GroupContract.CONTENT_VALUES_CONVERTER.toContentValues(group);
        // A group id already present is replaced by the ON CONFLICT REPLACE rule, including its
        // account_id.
        values.put("account_id", account.getId());
        try {
            Database.insert("groups", values);
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }
}
