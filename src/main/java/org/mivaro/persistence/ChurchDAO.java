/*
 * Gets and saves a Church; no key is passed in either direction.
 */
package org.mivaro.persistence;

import org.mivaro.content.Church;

public interface ChurchDAO {

    Church getChurch();

    void saveChurch(Church church);
}
