/*
 * Lesson summary nested in a note, bound by Jackson from its annotated fields with unknown keys
 * ignored; LessonNote multiplies givenDate by 1000 before formatting, so it is in seconds.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LessonNoteLesson {
	
	@JsonProperty("title")
	protected String title;
	
	@JsonProperty("speaker")
	protected String speaker;
	
	@JsonProperty("given_date")
	protected long givenDate;
	
	@JsonProperty("series_title")
	protected String seriesTitle;
	
	public long getGivenDate() {
		return givenDate;
	}
	
	public String getSeriesTitle() {
		return seriesTitle;
	}
	
	public String getSpeaker() {
		return speaker;
	}
	
	public String getTitle() {
		return title;
	}
}
