/*
 * Creates or edits a shared item, which is submitted as a serve assignment through
 * AddContentTask.submitContent. doInBackground maps the SharedItem onto the same form fields as a
 * serve. It differs in how it handles the date and the tasks.
 */
package org.mivaro.task;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SharedItem;
import org.mivaro.content.Task;

public class AddEditSharedItemTask extends AddContentTask {
	private final Long sharedItemId;
	private final SharedItem sharedItem;

	public AddEditSharedItemTask (final Account account,
	                              final List<ShareLocation> locations,
	                              final Long sharedItemId,
	                              final SharedItem sharedItem) {

		super(account, locations);
		this.sharedItemId = sharedItemId;
		this.sharedItem = sharedItem;
	}

	@Override
	protected List<AddContentResult> doInBackground (final Void... params) {
		final HashMap<String, String> postParams = new HashMap<>();
		postParams.put("address_1", sharedItem.getAddress1());
		postParams.put("address_2", sharedItem.getAddress2());
		postParams.put("address_type", sharedItem.getAddressType());

		// Country is included only for the "uniqueAlternate" address type.
		if ("uniqueAlternate".equals(sharedItem.getAddressType())) {
			postParams.put("country", sharedItem.getCountry());
		}

		postParams.put("city", sharedItem.getCity());
		postParams.put("state", sharedItem.getState());
		postParams.put("zip", sharedItem.getZip());

		postParams.put("description", sharedItem.getDescription());
		postParams.put("people_needed", Integer.toString(sharedItem.getPeopleNeeded()));

		// Category is sent only when its id is positive.
		if (sharedItem.getCategoryId() > 0) {
			postParams.put("category", Long.toString(sharedItem.getCategoryId()));
		}

		// The date is divided by 1000 and cast to int, e.g. 1500999 becomes 1500; the cast keeps
		// only the low 32 bits of larger values.
		int seconds = (int) (sharedItem.getServeDate() / 1000);
		postParams.put("serve_date", Integer.toString(seconds));
		postParams.put("serve_date_type", sharedItem.getServeDateType());
		postParams.put("serve_type_id", Integer.toString(sharedItem.getTypeId()));

		List<String> sSharedItemTags = sharedItem.getTags();
		if (sSharedItemTags != null && !sSharedItemTags.isEmpty()) {
			for (int i = 0; i < sSharedItemTags.size(); i++) {
				postParams.put("tags[" + i + "]", sSharedItemTags.get(i));
			}
		}

		List<Task> sharedItemTasks = sharedItem.getTasks();
		if (sharedItemTasks != null && !sharedItemTasks.isEmpty()) {
			int i = 0;
			for (Task task : sharedItemTasks) {
				// Every task is sent as new whatever its id, and no tasks are deleted here.
				postParams.put("tasks[" + i + "][new]", task.getDescription());
				i++;
			}
		}

		postParams.put("title", sharedItem.getTitle());
		if (!TextUtils.isEmpty(sharedItem.getFileBinId())) {
			postParams.put("filebin_id", sharedItem.getFileBinId());
		}

		// No connect_type is sent, unlike serves; a null id creates with 201, otherwise the id is
		// appended and 200 is expected.
		return sharedItemId == null ? submitContent(postParams, "/serve/assignment", 201) :
				submitContent(postParams, String.format("%s/%s", "/serve/assignment", Long
						.toString
								(sharedItemId)), 200);

	}
}
