/*
 * Campus location data filled from JSON through annotated fields, with a LocationStream attached
 * to it at construction. Jackson reads the annotated fields, and toJson writes them back out
 * through TableContentMapper. The stream and the banner-derived feed header are exposed through
 * the location interface. Campuses are equal when they have the same id.
 */
package org.mivaro.content;

import static org.codehaus.jackson.annotate.JsonAutoDetect.Visibility.NONE;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.persistence.SerializableContent;

@JsonAutoDetect(fieldVisibility = NONE, getterVisibility = NONE, setterVisibility = NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Campus implements ShareLocation, SerializableContent
{
	@JsonProperty("id")
	private int id;

	@JsonProperty("name")
	private String name;
	@JsonProperty("description")
	private String description;
	@JsonProperty("address_1")
	private String address1;
	@JsonProperty("address_2")
	private String address2;

	@JsonProperty("city")
	private String city;
	@JsonProperty("state")
	private String state;
	@JsonProperty("zip")
	private String zip;

	@JsonProperty("country")
	private String country;
	
	/**
	 * active and hidden are kept as the raw strings received, with no conversion to boolean.
	 */
	@JsonProperty("active")
	private String active;

	@JsonProperty("hidden")
	private String hidden;

	/**
	 * The banner is only used by getFeedHeader, which returns its large variant.
	 */
	@JsonProperty("banner")
	private Avatar banner;

	private LocationStream stream = new LocationStream(this); // a stream not off the server

	/**
	 * Serializes the annotated fields with a new TableContentMapper; an IOException is swallowed,
	 * so callers get null instead of an exception.
	 */
	public final String toJson() {
		final TableContentMapper mapper = new TableContentMapper();
		String json = null;
		try
		{
			json = mapper.writeValueAsString(this);
		} catch (IOException e) { }

		return json;
	}

	@Override
	public boolean equals(Object o) {
		// Equality is by id alone, so two Campus objects with id 5 are equal even when every other
		// field differs; a null argument fails the instanceof test.
		return o instanceof Campus && (o != null ? ((Campus)o).getId() == getId() : false);
	}
	public String getActive() {
		return active;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getFeedHeader() {
		// Null when no banner was received, otherwise the banner's large image.
		return banner != null ? banner.getLarge() : null;
	}

	public String getHidden() {
		return hidden;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.CAMPUS;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public String getState() {
		return state;
	}

	@Override
	public LocationStream getStream() {
		return stream;
	}

	public String getZip() {
		return zip;
	}

	@Override
	public void setStream(LocationStream stream) {
		if (stream != null) {
			this.stream = stream;
		}
		else {
			this.stream = new LocationStream(this);
		}
	}
	
	@Override
	public String toString() {
		// Returns the name, which is null when the JSON had no name.
		return getName();
	}
}
