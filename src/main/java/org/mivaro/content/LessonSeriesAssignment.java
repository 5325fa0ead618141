/*
 * Assignment wrapper around a LessonSeries. It exposes the series' description, image, date range
 * and first and last lesson years for display. It identifies itself as LESSON_SERIES content with
 * the LESSON_SERIES_ITEM row type.
 */
package org.mivaro.content;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LessonSeriesAssignment extends Assignment 
{	
	/**
	 * Set by LessonSeriesAssignmentDeserializer; every getter that reads it requires it to be
	 * non-null.
	 */
	LessonSeries series;

	/**
	 * Returns null for the summary; getContentTypeName below also returns null.
	 */
	@Override
	public final String getSummaryText(Resources resources) {
		return null;
	}

	@Override
	public int getBackgroundImageResourceId() {
		return R.drawable.background_teaching;
	}

	@Override
	Content getContent() {
		return series;
	}
	
	@Override
	public String getContentText() {
		return series.getDescription();
	}

	@Override
	public String getContentTypeName() {
		return null;
	}
	
	/**
	 * Null becomes the empty string here.
	 */
	public String getDateRange() {
		return StringUtils.nullToEmpty(series.dateRange);
	}
	
	public String getFormattedLessonSeriesEarliestLessonDateYear() {
		SimpleDateFormat df;
		Date d;
		// Series dates are in seconds and are scaled by 1000 to milliseconds; a date of 0 or less
		// gives null instead of a year.
		if (series.getEarliestLessonDate() > 0) {
			d = new Date(series.getEarliestLessonDate() * 1000);
		} else {
			return null;
		}
		df = new SimpleDateFormat("yyyy", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(d);
	}
	
	public String getFormattedLessonSeriesLatestLessonDateYear() {
		SimpleDateFormat df;
		Date d;
		if (series.getLatestLessonDate() > 0) {
			d = new Date(series.getLatestLessonDate() * 1000);
		} else {
			return null;
		}
		df = new SimpleDateFormat("yyyy", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(d);
	}

	@Override
	public long getId() {
		return id;
	}
	
	public String getLessonSeriesImageUrl() {
		return series.getPhotoUrl();
	}
	
	@Override
	public String getRawContentText() {
		return series.getDescription();
	}
	
	@Override
	public ContentType getType() {
		return ContentType.LESSON_SERIES;
	}
	@Override
	public int getViewType() {
		// The ordinal ties this view type to the declaration order of RowType, so reordering that
		// enum changes the value.
		return SearchItem.RowType.LESSON_SERIES_ITEM.ordinal();
	}
}
