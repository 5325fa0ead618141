/*
 * Contract for a place content can be shared to, with its id, type, name, feed header and an
 * attached stream that can be read or replaced.
 */
package org.mivaro.content;

public interface ShareLocation {
    String getFeedHeader();

    int getId();

    LocationType getLocationType();

    String getName();

    LocationStream getStream();

    void setStream(LocationStream stream);
}
