/*
 * A JSON comment with its author, markdown text and creation timestamp. Author getters delegate to
 * the Person, and text getters pass the raw text through MarkdownUtils. Two shared comparators
 * sort comments by timestamp parsed from the string field.
 */
package org.mivaro.content;

import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.utils.MarkdownUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment
{
	/**
	 * Each comparison parses both timestamps again through getCreatedDateLong.
	 */
	public static final Comparator<Comment> NEWEST_FIRST = new Comment$1();

	public static final Comparator<Comment> OLDEST_FIRST = new Comment$2();

	@JsonProperty("id")
	private long id;

	@JsonProperty("comment")
	private String text;

	@JsonProperty("created_date")
	private String createdDate;

	@JsonProperty("author")
	private Person author;

	@Override
	public boolean equals(Object o) {
		// Same instance or same id counts as equal.
		return o instanceof Comment && (o == this || ((Comment)o).getId() == getId());
	}

	/**
	 * These author getters require an author in the JSON; otherwise they throw a
	 * NullPointerException.
	 */
	public int getAuthorId() {
		return author.getId();
	}

	public String getAuthorName() {
		return author.getName();
	}

	public String getAvatarUrl() {
		return author.getAvatarImageMedium();
	}

	public String getComment() {
		// The stored text is unchanged; image replacement runs again on each call.
		return MarkdownUtils.replaceImages(text);
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public Long getCreatedDateLong() {
		// createdDate must hold a plain integer such as "12345", which becomes 12345L; a null or
		// non-numeric value throws NumberFormatException, and so do the comparators.
		return Long.parseLong(getCreatedDate());
	}
	
	public long getId() {
		return id;
	}
	
	public String[] getMarkdownImages() {
		// Image URLs are taken from the raw stored text, not from the text returned by getComment.
		return MarkdownUtils.extractImageUrls(text);
	}
}
