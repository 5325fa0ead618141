/*
 * Loads one page of lesson notes for the current location, 25 per page, and maps the response to a
 * LessonNoteCollection. An unauthorized response sets the flag, a forbidden one goes to
 * handleForbidden, and any other failure is recorded. Each failure path returns null.
 */
package org.mivaro.task;

import java.util.ArrayList;

import org.mivaro.content.LessonNoteCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class MyNotesTask extends CallbackAsyncTask<Void, Void, LessonNoteCollection> {

	private ShareLocation shareLocation;
	private final int page;

	public MyNotesTask(ShareLocation shareLocation, int page) {
		this.shareLocation = shareLocation;
		this.page = page;
	}

	private LessonNoteCollection fetchNotes() {
		try {
			ArrayList<String> params = new ArrayList<String>();
			params.add(String.format("%s=%s", "page", String.valueOf(page)));
			params.add(String.format("%s=%s", "items_per_page", "25"));
			// Notes are ordered by the lesson's given date, newest lesson first, not by any date
			// of the note itself.
			params.add("order_by=lesson.given_date");
			params.add("order=DESC");

			String uri = BaseApplication.getLocationPath(false) + "/lesson/note";
			String responseBody = BaseApplication.getServer()
					.getWithQueryItems(uri, params, false, null);
			return new TableContentMapper().readValue(responseBody, LessonNoteCollection.class);
		} catch (UnauthorizedException e) {
			unauthorized = true;
		} catch (ForbiddenException e){
			handleForbidden(e);
		} catch (Exception e) {
			setResultAndError(null, e);
		}
		return null;
	}

	@Override
	protected LessonNoteCollection doInBackground(Void... params) {
		return fetchNotes();
	}
}
