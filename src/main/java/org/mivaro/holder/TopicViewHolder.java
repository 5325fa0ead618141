/*
 * Adds no fields; only reports ContentType.TOPIC instead of the base null.
 */
package org.mivaro.holder;

import org.mivaro.content.ContentType;

public class TopicViewHolder extends FullBaseItemViewHolder {

    @Override
    public ContentType getContentType() {
        return ContentType.TOPIC;
    }
}
