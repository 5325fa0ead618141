/*
 * Supplies StreamAdapter with assignments taken from a list given at construction, through
 * getAssignment, getItem and getCount.
 */
package org.mivaro.adapter;

import android.content.Context;

import java.util.List;

import org.mivaro.content.Assignment;
import org.mivaro.content.Person;

public class LessonStreamAdapter extends StreamAdapter {
	private final List<Assignment> assignments;

	public LessonStreamAdapter(final Context context,
			final List<Assignment> assignments, Person user){
		super(context, user);
		this.assignments = assignments;
	}

	@Override
	public final Assignment getAssignment(final int position) {
		// A position past the end gives null instead of throwing, so with 3 assignments position 3
		// returns null; a negative position still throws from get.
		return (this.assignments.size() > position) ? this.assignments.get(position) : null;
	}

	@Override
	public int getCount() {
		return assignments.size();
	}

	@Override
	public Object getItem(int position) {
		return getAssignment(position);
	}

	
}
