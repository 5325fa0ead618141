/*
 * Interface for objects that can hand out the Assignment they hold.
 */
package org.mivaro.listener;

import org.mivaro.content.Assignment;

public interface ContentHolder {
    Assignment getContent();
}
