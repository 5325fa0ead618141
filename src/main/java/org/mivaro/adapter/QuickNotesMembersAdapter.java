/*
 * Lists people with a checkbox each, keeping the checked ones in a map from person id to name. On
 * each bind the row's checkbox is synced to that map. Clicks on the row, avatar or name are all
 * routed to the checkbox, so a single click listener updates the map and notifies the
 * CheckedListener.
 */
package org.mivaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Person;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;

public class QuickNotesMembersAdapter extends BaseAdapter {

	private List<Person>						people;
	private LayoutInflater					inflater;
	/**
	 * Checked people by id with their names, in the order they were checked. The map, not the
	 * checkbox, holds the real state, since checkboxes are reused across rows.
	 */
	LinkedHashMap<Integer, String>	checked	= new LinkedHashMap<Integer, String>();

	/**
	 * Called after every change to checked with no null check, so the constructor needs a non-null
	 * listener.
	 */
	QuickNotesMembersAdapter$CheckedListener	listener;

	public QuickNotesMembersAdapter(final List<Person> people, final QuickNotesMembersAdapter$CheckedListener listener) {
		this.people = people;
		this.listener = listener;
		// Inflates with the application context, so callers pass no Context.
		inflater = LayoutInflater.from(BaseApplication.getAppContext());
	}

	public LinkedHashMap<Integer, String> getChecked() {
		// Returns the live map, not a copy, so changes by the caller decide which rows show as
		// checked on the next bind.
		return checked;
	}

	@Override
	public int getCount() {
		return people.size();
	}

	@Override
	public Object getItem(final int position) {
		return people.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		QuickNotesMembersAdapter$ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_quick_note_member, null);
			holder = new QuickNotesMembersAdapter$ViewHolder();
			holder.setAvatar((ImageView) convertView.findViewById(R.id.avatar));
			holder.setName((TextView) convertView.findViewById(R.id.name));
			holder.setCheckBox((CheckBox) convertView.findViewById(R.id.check_box));

			convertView.setTag(holder);
		} else {
			holder = (QuickNotesMembersAdapter$ViewHolder) convertView.getTag();
		}

		final Person person = (Person) getItem(position);

		holder.getName().setText(person.getName());

		final CheckBox checkBox = holder.getCheckBox();
		// setChecked runs only when the box disagrees with the map. For example, a recycled box
		// still checked for another person is cleared when this person's id is absent.
		if (checked.keySet().contains(person.getId()) && !checkBox.isChecked())
			checkBox.setChecked(true);
		else if (!checked.keySet().contains(person.getId()) && checkBox.isChecked())
			checkBox.setChecked(false);

		// Listeners are reassigned on every bind so the captured person and checkBox belong to the
		// row now shown, not the one the view was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				checkBox.performClick();
			}
		});

		holder.getAvatar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				checkBox.performClick();
			}
		});

		holder.getName().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				checkBox.performClick();
			}
		});

		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// performClick has already toggled the box when this runs, so isChecked holds the
				// new state. put overwrites an existing id and remove ignores an absent one, so
				// repeated clicks leave the map consistent.
				if (checkBox.isChecked())
					checked.put(person.getId(), person.getName());
				else
					checked.remove(person.getId());
				listener.onCheckChanged();
			}
		});

		final ImageLoader.Options options =
						new ImageLoader.Options(false, false, true, null);
		final ImageView avatarView = holder.getAvatar();
		avatarView.setImageDrawable(null);
		BaseApplication.getImageLoader().displayWithOptionsAndFallback(person.getAvatarImageMedium(),
						holder.getAvatar(), options, R.drawable.icon_empty_user);

		return convertView;
	}

}
