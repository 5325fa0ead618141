/*
 * Wraps a Lesson as an assignment, passing almost every query straight to the lesson so screens
 * can work with one object. It adds the assignment-level pieces: the teaching background image,
 * the lesson row type, the comment count as its summary, and the given date formatted as a year or
 * as month/day/year. Every delegating method needs lesson to be set.
 */
package org.mivaro.content;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LessonAssignment extends Assignment
{
	/**
	 * Package-private so same-package deserialization can assign it; every delegate reads through
	 * it.
	 */
	Lesson lesson;
	@Override
	final public String getSummaryText(Resources res)
	{
		return getCommentCountText(res);
	}

	public String getArchiveAudio()
	{
		return lesson.getArchiveAudio();
	}

	public String getArchiveVideo()
	{
		return lesson.getArchiveVideo();
	}

	@Override public int getBackgroundImageResourceId()
	{
		return R.drawable.background_teaching;
	}

	@Override Lesson getContent()
	{
		return lesson;
	}

	@Override
	public String getContentText()
	{
		return lesson.getDescription();
	}

	@Override public String getContentTypeName() {
		return ContentType.LESSON.toString();
	}

	public String getDescription()
	{
		return lesson.getDescription();
	}

	/**
	 * Returns null when the given date is zero or negative; otherwise the year in the device's
	 * time zone.
	 */
	public String getFormattedLessonCreatedYear()
	{
		String retVal = null;
		if (lesson.getGivenDate() > 0)
		{
			// The given date is stored in seconds while Date takes milliseconds, hence the factor
			// of 1000.
			final Date d = new Date(lesson.getGivenDate() * 1000);
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
			formatter.setTimeZone(TimeZone.getDefault());
			retVal = formatter.format(d);
		}
		return retVal;
	}

	/**
	 * A given date of 86400 seconds formats as 01/02/1970 when the device zone is UTC; null when
	 * the date is not positive.
	 */
	public String getFormattedLessonGivenByDate()
	{
		String retVal = null;
		if (lesson.getGivenDate() > 0)
		{
			final Date d = new Date(lesson.getGivenDate() * 1000);
			final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			formatter.setTimeZone(TimeZone.getDefault());
			retVal = formatter.format(d);
		}
		return retVal;
	}

	public long getLessonGivenByDate()
	{
		return lesson.getGivenDate();
	}

	/**
	 * Written to JSON as lesson_id, taken from the wrapped lesson.
	 */
	@JsonProperty("lesson_id")
	public long getLessonId()
	{
		return lesson.getId();
	}

	public String getLiveAudioStreamUrl()
	{
		return lesson.getLiveAudioStreamUrl();
	}


	public String getLiveStreamVideoUrl()
	{
		return lesson.getLiveStreamVideoUrl();
	}

	public String getOriginalOutline()
	{
		return lesson.getOriginalOutline();
	}

	/**
	 * Both this and getContentText return the lesson description after StringUtils.normalize.
	 */
	@Override
	public String getRawContentText() {
		return lesson.getDescription();
	}

	public LessonSeries getSeries()
	{
		return lesson.getSeries();
	}

	public String getSeriesTitle()
	{
		return lesson.getSeriesTitle();
	}

	/**
	 * Reaches the lesson through getContent, which returns the same lesson field.
	 */
	public String getSpeaker()
	{
		return getContent().getSpeaker();
	}

	@Override
	public ContentType getType()
	{
		return ContentType.LESSON;
	}

	@Override
	public int getViewType()
	{
		return SearchItem.RowType.LESSON_ITEM.ordinal();
	}

	public boolean hasArchive()
	{
		return lesson.hasArchive();
	}

	public boolean hasArchiveAudio()
	{
		return lesson.hasArchiveAudio();
	}

	public boolean hasArchiveVideo()
	{
		return lesson.hasArchiveVideo();
	}

	public boolean isAudioLive()
	{
		return lesson.isAudioLive();
	}

	public boolean isLive()
	{
		return lesson.isLive();
	}

	public boolean isPending()
	{
		return lesson.isPending();
	}

	public boolean isVideoLive()
	{
		return lesson.isVideoLive();
	}
}
