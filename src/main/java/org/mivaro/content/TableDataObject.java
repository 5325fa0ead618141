/*
 * Single callback for objects that react when their data changes.
 */
package org.mivaro.content;

public interface TableDataObject {

    public void onDataChanged();

}
