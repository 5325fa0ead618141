/*
 * Caches the child views of one my-notes row so the adapter looks them up with findViewById only
 * once, when the row is inflated. The adapter fills it through the setters, stores it as the row's
 * tag and reads it back through the getters each time the row is reused.
 */
package org.mivaro.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

public class MyNotesAdapter$LessonNoteListViewHolder {

	/**
	 * Year strip above the row; the adapter shows it only for notes flagged as headers and hides
	 * it for the rest.
	 */
	private LinearLayout	dateHeader;
	private TextView			dayView;
	private TextView			monthView;
	private TextView			speakerView;
	private TextView			titleView;

	private TextView			yearView;

	public LinearLayout getDateHeader() {
		return dateHeader;
	}

	public TextView getDayView() {
		return dayView;
	}

	public TextView getMonthView() {
		return monthView;
	}

	public TextView getSpeakerView() {
		return speakerView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getYearView() {
		return yearView;
	}

	public void setDateHeader(final LinearLayout dateHeader) {
		this.dateHeader = dateHeader;
	}

	public void setDayView(final TextView dayView) {
		this.dayView = dayView;
	}

	public void setMonthView(final TextView monthView) {
		this.monthView = monthView;
	}

	public void setSpeakerView(final TextView speakerView) {
		this.speakerView = speakerView;
	}

	public void setTitleView(final TextView titleView) {
		this.titleView = titleView;
	}

	public void setYearView(final TextView yearView) {
		this.yearView = yearView;
	}

}
