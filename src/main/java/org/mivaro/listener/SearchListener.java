/*
 * Callback that receives the index of a chosen search entry.
 */
package org.mivaro.listener;

public interface SearchListener {
    void onSearchSelected(int searchIndex);
}
