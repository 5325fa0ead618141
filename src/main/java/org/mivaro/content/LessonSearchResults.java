/*
 * Immutable result of a lesson search. It pairs the lesson hits and the series hits with current
 * and total page counts for each list, so callers can page the two lists separately.
 */
package org.mivaro.content;

import java.util.List;

public class LessonSearchResults {

	private final List<SearchItem> content;
	private final List<SearchItem> lessonSeries;
	private final int currentLessonPageCount;
	private final int currentLessonSeriesPageCount;
	private final int totalLessonPageCount;
	private final int totalLessonSeriesPageCount;

	/**
	 * The lists are stored as passed, not copied. The four ints come in the order current lesson,
	 * current series, total lesson, total series; all are ints, so a swap still compiles.
	 */
	public LessonSearchResults(List<SearchItem> content,
			                   List<SearchItem> lessonSeries,
			                   int currentLessonPageCount,
			                   int currentLessonSeriesPageCount,
			                   int totalLessonPageCount,
			                   int totalLessonSeriesPageCount) {
		this.content = content;
		this.lessonSeries = lessonSeries;
		this.currentLessonPageCount = currentLessonPageCount;
		this.currentLessonSeriesPageCount = currentLessonSeriesPageCount;
		this.totalLessonPageCount = totalLessonPageCount;
		this.totalLessonSeriesPageCount = totalLessonSeriesPageCount;
	}

	public List<SearchItem> getContent() {
		return content;
	}

	public int getCurrentLessonPageCount() {
		return currentLessonPageCount;
	}

	public int getCurrentLessonSeriesPageCount(){
		return this.currentLessonSeriesPageCount;
	}

	public List<SearchItem> getLessonSeries() {
		return lessonSeries;
	}
	
	public int getTotalLessonPageCount() {
		return totalLessonPageCount;
	}
	
	public int getTotalLessonSeriesPageCount(){
		return this.totalLessonSeriesPageCount;
	}
}
