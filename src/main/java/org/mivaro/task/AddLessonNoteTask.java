/*
 * Creates or edits a note on a lesson in a background task, returning true on success or false on
 * any failure.
 */
package org.mivaro.task;

import java.util.HashMap;

import org.mivaro.content.ShareLocation;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class AddLessonNoteTask extends CallbackAsyncTask {

	private ShareLocation location;
	private long lessonId;
	/**
	 * Boxed so it can be null, but the constructor always supplies a value, so 0 or a negative id
	 * is what marks a new note.
	 */
	private Long noteId;
	String note;

	public AddLessonNoteTask (final ShareLocation location,
	                          final long lessonId,
	                          final long noteId,
	                          final String note) {

		this.location = location;
		this.lessonId = lessonId;
		this.noteId = noteId;
		this.note = note;
	}

	private Boolean saveNote () {
		String url = String.format("/lesson/%s/note", lessonId);
		int expectedResultCode;

		// New notes post to "/lesson/<id>/note" expecting 201; an existing note 5 uses
		// "/lesson/<id>/note/5" expecting 200.
		if (noteId == null || noteId <= 0) {
			expectedResultCode = 201;

		} else {
			expectedResultCode = 200;
			url = String.format("%s/%s", url, noteId);
		}

		url = BaseApplication.getApiPath(false) + url;

		try {
			final HashMap<String, String> params = new HashMap<String, String>() {{
				put("note", note);
			}};

			BaseApplication.getServer().getWithParams(url, params, expectedResultCode);
			return true;

		} catch (UnauthorizedException e) {
			unauthorized = true;
			return false;

		} catch (ForbiddenException e) {
			handleForbidden(e);
			return false;
		} catch (Exception e) {
			// False is recorded as the result alongside the error.
			setResultAndError(false, e);
			return false;
		}
	}

	@Override
	protected Object doInBackground (final Object[] params) {
		return saveNote();
	}

}
