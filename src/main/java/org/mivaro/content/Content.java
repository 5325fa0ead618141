/*
 * Base content record mapped from JSON: id, title, author, timestamps and photo. Its URL getters
 * turn empty strings into null, so callers test only for null.
 */
package org.mivaro.content;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content
{
	@JsonProperty("id")
	long id;

	@JsonProperty("title")
	String title;

	@JsonProperty("author")
	Author author;

	/**
	 * Both dates are mapped as long values, not strings as in Comment.
	 */
	@JsonProperty("created_date")
	long createdDate;
	@JsonProperty("modified_date")
	long modifiedDate;

	@JsonProperty("photo_url")
	String photoUrl;

	/**
	 * These three have no JSON names and no setters, so they are set only by code in this package.
	 */
	String backgroundImageUrl;
	String lowResolutionBackgroundImageUrl;
	String backgroundImageFallbackUrl;

	public Author getAuthor() {
		return author;
	}

	public String getBackgroundImageFallbackUrl() {
		// TextUtils.isEmpty is true for null and for "", so both come back as null.
		return TextUtils.isEmpty(backgroundImageFallbackUrl) ? null : backgroundImageFallbackUrl;
	}

	public String getBackgroundImageUrl() {
		return TextUtils.isEmpty(backgroundImageUrl) ? null : backgroundImageUrl;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public long getCreatorId() {
		// Returns -1 when there is no author.
		return author != null ? author.getId() : -1;
	}

	public long getId() {
		return id;
	}

	public String getLowResolutionBackgroundImageUrl() {
		return TextUtils.isEmpty(lowResolutionBackgroundImageUrl) ? null : lowResolutionBackgroundImageUrl;
	}
	
	public long getModifiedDate() {
		return modifiedDate;
	}

	public String getPhotoUrl() {
		return TextUtils.isEmpty(photoUrl) ? null : photoUrl;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
