/*
 * Lesson series data bound by Jackson from its annotated fields, with unknown keys ignored. It
 * overrides the id, title and photo getters of Content to return its own fields.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.utils.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LessonSeries extends Content {
	
	@JsonProperty("id")
	protected long id2;
	
	@JsonProperty("title")
	protected String title3;	
	
	@JsonProperty("description")
	protected String description;
	
	@JsonProperty("date_range")
	protected String dateRange;
	
	/**
	 * lesson_count is kept as text, not as a number.
	 */
	@JsonProperty("lesson_count")
	protected String lessonCount;
	
	@JsonProperty("earliest_lesson_date")
	protected long earliestLessonDate;
	
	@JsonProperty("latest_lesson_date")
	protected long latestLessonDate;
	
	/**
	 * Jackson binds image here only as a string; LessonSeriesDeserializer instead takes the medium
	 * image's url.
	 */
	@JsonProperty("image")
	protected String photoUrl2;

	public String getDescription() {
		return description;
	}
	public long getEarliestLessonDate() {
		return earliestLessonDate;
	}
	@Override
	public long getId() {
		return id2;
	}
	public long getLatestLessonDate() {
		return latestLessonDate;
	}
	/**
	 * getPhotoUrl and getTitle turn null into the empty string; getDescription can still return
	 * null.
	 */
	@Override
	public String getPhotoUrl() {
		return StringUtils.nullToEmpty(photoUrl2);
	}
	@Override
	public String getTitle() {
		return StringUtils.nullToEmpty(title3);
	}
	
}
