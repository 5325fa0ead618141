/*
 * A list of key/value navigation links, read and written by MobileNavigationDeserializer and
 * MobileNavigationSerializer.
 */
package org.mivaro.content;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileNavigation {

    List<MobileNavigationLink> links;

    public List<MobileNavigationLink> getLinks() {
        return links;
    }

    /**
     * Not static, so each link must be created through an enclosing MobileNavigation, as in
     * navigation.new MobileNavigationLink().
     */
    public class MobileNavigationLink {

        public String key;
        public String value;
    }
}
