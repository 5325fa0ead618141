package org.mivaro.content;

import java.util.List;

/**
 * Groups are read and saved per account.
 */
public interface GroupDAO {

  public List<Group> getGroups(Account account);

  public void saveGroup(Account account, Group group);

}
