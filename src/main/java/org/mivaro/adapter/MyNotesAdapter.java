/*
 * Feeds a list with one row per lesson note, showing the lesson title, a formatted speaker line
 * and the month and day of the note's creation date. Rows are recycled. A new row is inflated and
 * its child views cached in a LessonNoteListViewHolder kept as its tag, while a reused row gets
 * that holder back from the tag. Notes flagged as headers also show a year strip above the row.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LessonNote;
import org.mivaro.utils.BaseApplication;

public class MyNotesAdapter extends BaseAdapter {

	private LayoutInflater	inflater;
	/**
	 * The constructor replaces this initial empty list with the caller's list, which is kept by
	 * reference rather than copied.
	 */
	public List<LessonNote>	notes	= new ArrayList<LessonNote>();

	public MyNotesAdapter(final Context context, final List<LessonNote> notes) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.notes = notes;
	}

	public final LessonNote getNote(final int position) {
		return notes.get(position);
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(final int position) {
		return getNote(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids shift when notes are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LessonNote note = notes.get(position);
		MyNotesAdapter$LessonNoteListViewHolder holder;
		if (convertView == null) {
			holder = new MyNotesAdapter$LessonNoteListViewHolder();
			// With a null parent the root layout params declared in the XML are not applied.
			convertView = inflater.inflate(R.layout.row_my_note, null);

			holder.setMonthView((TextView) convertView.findViewById(R.id.lesson_month));
			holder.setDayView((TextView) convertView.findViewById(R.id.lesson_day));
			holder.setTitleView((TextView) convertView.findViewById(R.id.lesson_title));
			holder.setSpeakerView((TextView) convertView.findViewById(R.id.lesson_speaker));
			final LinearLayout dateHeader = (LinearLayout) convertView.findViewById(R.id.year_wrapper);
			dateHeader.setBackgroundColor(BaseApplication.adjustColor(convertView.getResources().getColor(R.color.my_notes_header)));
			holder.setDateHeader(dateHeader);
			holder.setYearView((TextView) convertView.findViewById(R.id.my_notes_year));

			convertView.setTag(holder);
		} else {
			holder = (MyNotesAdapter$LessonNoteListViewHolder) convertView.getTag();
		}

		// Visibility and touch listener are set on every bind because a recycled row keeps
		// whatever the previous note left. A visible header consumes its touches (true), so
		// tapping it does not count as a tap on the row, and a hidden one passes them on (false).
		if (note.isHeader()) {
			holder.getDateHeader().setVisibility(View.VISIBLE);
			holder.getYearView().setText(note.getFormattedLessonCreatedYear());
			holder.getDateHeader().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return true;
				}
			});
		} else {
			holder.getDateHeader().setVisibility(View.GONE);
			holder.getDateHeader().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});
		}

		holder.getTitleView().setText(note.getLesson().getTitle());
		holder.getSpeakerView().setText(
						String.format(BaseApplication.getAppContext().getString(R.string.lesson_speaker), note.getLesson().getSpeaker()));
		// The formatted date needs at least two space-separated parts, month first and day second.
		// For example, "Mar 14" gives month "Mar" and day "14", and a string with no space throws
		// ArrayIndexOutOfBoundsException.
		final String[] tokens = note.getFormattedLessonCreatedDate().split(" ");
		holder.getMonthView().setText(tokens[0]);
		holder.getDayView().setText(tokens[1]);
		return convertView;
	}
}
