/*
 * Base of named tags holding a kind, a value and an id; subclasses supply the entity id.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Tag {

    /**
     * Neither constructor sets uniqueId, so getId returns null unless it is set elsewhere.
     */
    String uniqueId;
    TagName name;
    String value;

    public Tag() { }

    public Tag(TagName name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Tags are equal when kind and value match, so this tag's value must be non-null.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Tag) {
            Tag other = (Tag)obj;
            return this.name == other.getName() && this.value.equals(other.getValue());
        }
        return false;
    }

    public abstract String getEntityId();

    public String getId() { return uniqueId; }

    public TagName getName() { return name; }

    public String getValue() { return this.value; }

    /**
     * Tag kinds; toString gives the lowercase label, for example GIFT becomes "gift".
     */
    public enum TagName {

        INTEREST("interest"),
        GIFT("gift"),
        VERSE("verse");

        private String label;

        TagName(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

}
