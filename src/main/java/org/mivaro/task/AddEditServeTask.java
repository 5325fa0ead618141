/*
 * Creates or edits a serve assignment and then deletes chosen tasks from it. saveServe builds form
 * fields from the Serve and submits them through AddContentTask.submitContent. Afterwards it
 * removes each task in the separate tasks list from the server and from every returned assignment.
 */
package org.mivaro.task;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.Serve;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.Task;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

public class AddEditServeTask extends AddContentTask {
	private final Long serveId;
	private final Serve serve;
	/**
	 * Tasks to delete after saving; entries with id 0 are skipped, and the list must not be null.
	 */
	private final List<Task> tasks;

	public AddEditServeTask (final Account account,
	                         final List<ShareLocation> locations,
	                         final Long serveId,
	                         final Serve serve,
	                         final List<Task> tasks) {

		super(account, locations);
		this.serveId = serveId;
		this.serve = serve;
		this.tasks = tasks;
	}

	private List<AddContentResult> saveServe () {
		final HashMap<String, String> postParams = new HashMap<>();
		postParams.put("address_1", serve.getAddress1());
		postParams.put("address_2", serve.getAddress2());
		postParams.put("address_type", serve.getAddressType());

		// Country is sent only for the "uniqueAlternate" address type.
		if ("uniqueAlternate".equals(serve.getAddressType())) {
			postParams.put("country", serve.getCountry());
		}

		postParams.put("city", serve.getCity());
		postParams.put("state", serve.getState());
		postParams.put("zip", serve.getZip());

		postParams.put("description", serve.getDescription());
		postParams.put("people_needed", Integer.toString(serve.getPeopleNeeded()));

		// Zero or negative category ids leave the field out.
		if (serve.getCategoryId() > 0) {
			postParams.put("category", Long.toString(serve.getCategoryId()));
		}

		// The serve date is sent unconverted, unlike the shared item task, which divides it by
		// 1000.
		postParams.put("serve_date", Long.toString(serve.getServeDate()));
		postParams.put("serve_date_type", serve.getServeDateType());
		postParams.put("serve_type_id", Integer.toString(serve.getTypeId()));

		List<String> serveTags = serve.getTags();
		if (serveTags != null && !serveTags.isEmpty()) {
			for (int i = 0; i < serveTags.size(); i++) {
				postParams.put("tags[" + i + "]", serveTags.get(i));
			}
		}

		List<Task> serveTasks = serve.getTasks();
		if (serveTasks != null && !serveTasks.isEmpty()) {
			int i = 0;
			for (Task task : serveTasks) {
				// Unsaved tasks (id 0) go under "new"; saved ones are keyed by their id, e.g. task
				// 12 at position 1 gives "tasks[1][12]".
				if (task.getId() == 0) {
					postParams.put("tasks[" + i + "][new]", task.getDescription());

				} else {
					postParams.put("tasks[" + i + "][" + task.getId() + "]", task.getDescription());
				}

				i++;
			}
		}

		postParams.put("title", serve.getTitle());
		if (!TextUtils.isEmpty(serve.getFileBinId())) {
			postParams.put("filebin_id", serve.getFileBinId());
		}
		postParams.put("connect_type", serve.getConnectType());

		List<AddContentResult> sResults;
		if (serveId == null) {
			sResults = submitContent(postParams, "/serve/assignment", 201);

		} else {
			sResults = submitContent(postParams, String.format("%s/%s", "/serve/assignment",
					Long
							.toString(serveId)), 200);
		}

		// Deletion runs after the save even if the save failed; in that case sResults may be empty
		// and only the server copy is changed.
		Server server = BaseApplication.getServer();
		for (Task task : tasks) {
			if (task.getId() == 0) {
				continue;
			}

			final String taskUrl = String.format("%s%s", BaseApplication.getApiPath(true),
					String.format("/serve/%s/task/%s", serveId, task.getId()));

			try {
				server.deleteResource(taskUrl, 200, null, true);

				// Each returned assignment is cast to ServeAssignment and the task is removed from
				// its local task list to match the server.
				for (AddContentResult sResult : sResults) {
					((ServeAssignment) sResult.getAssignment()).getTasks().remove(task);
				}

			} catch (IOException e) {
				// A failed delete is recorded, and the loop carries on with the next task.
				setResultAndError(sResults, e);
			} catch (UnauthorizedException e) {
				unauthorized = true;
			} catch (ForbiddenException e) {
				handleForbidden(e);
			}
		}

		return sResults;
	}

	@Override
	protected List<AddContentResult> doInBackground (final Void... params) {
		return saveServe();
	}
}
