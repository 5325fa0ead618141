/*
 * Loads and stores a LocationStream keyed by its shared location.
 */
package org.mivaro.content;

public interface LocationStreamDAO {
    LocationStream findByLocation(ShareLocation shareLocation);

    void save(LocationStream locationStream);
}
