/*
 * ShareLocation holding only a type and id; the name, feed header and stream are always null, and
 * setting a stream has no effect.
 */
package org.mivaro.content;

public class SimpleShareLocation implements ShareLocation {

    private LocationType locationType;
    private int id;

    public SimpleShareLocation(LocationType type, int id) {
        this.locationType = type;
        this.id = id;
    }

    /**
     * Callers must handle null, since this location has no header, name or stream.
     */
    public String getFeedHeader() { return null; }

    public int getId() { return id; }

    public LocationType getLocationType() { return locationType; }

    public String getName() { return null; }

    public LocationStream getStream() { return null; }

    public void setStream(LocationStream stream) { }
}
