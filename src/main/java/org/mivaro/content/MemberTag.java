/*
 * A Tag that also carries an entity id, which only code in this package can assign.
 */
package org.mivaro.content;

public class MemberTag extends Tag {
    String entityId;

    public MemberTag() {
    }

    public MemberTag(Tag.TagName tagName, String value) {
        super(tagName, value);
    }

    public String getEntityId() {
        return entityId;
    }
}
