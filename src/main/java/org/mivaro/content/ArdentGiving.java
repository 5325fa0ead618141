package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Model class for a giving URL raw json response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArdentGiving {
    /**
     * Maps the JSON key "giving_url". Unknown keys are ignored by the class annotation.
     */
    @JsonProperty("giving_url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
