/*
 * Creates or edits a prayer across the given locations through AddContentTask.submitContent. The
 * prayer's fields are copied at construction, so later changes to the Prayer object are not sent.
 */
package org.mivaro.task;

import java.util.HashMap;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.Prayer;
import org.mivaro.content.ShareLocation;

public class AddEditPrayerTask extends AddContentTask {

	private final Long prayerId;
	final boolean anonymous;
	final boolean urgent;
	final boolean praise;
	final String prayerText;
	final long expirationDate;

	public AddEditPrayerTask (final Account account,
	                          final List<ShareLocation> locations,
	                          final Long prayerId,
	                          Prayer prayer) {

		super(account, locations);
		this.prayerId = prayerId;

		this.prayerText = prayer.getPrayer();
		this.praise = prayer.isPraise();
		this.anonymous = prayer.isAnonymous();
		this.urgent = prayer.isUrgent();
		this.expirationDate = prayer.getExpirationDate();
	}

	@Override
	protected List<AddContentResult> doInBackground (final Void... params) {
		final HashMap<String, String> postParams = new HashMap<String, String>() {{
			put("prayer", prayerText);
			put("expiration_date", "0");

			// Booleans are sent as "1" or "0".
			if (praise) {
				put("praise", "1");
			} else {
				put("praise", "0");
			}

			if (anonymous) {
				put("anonymous", "1");
			} else {
				put("anonymous", "0");
			}

			if (urgent) {
				put("urgent", "1");
			} else {
				put("urgent", "0");
			}

			// Replaces the earlier "0" with the expiration divided by 1000 and truncated, so
			// 1500999 becomes "1500".
			put("expiration_date", String.valueOf(expirationDate / 1000));
		}};

		// A null prayerId creates at "/prayer/assignment" expecting 201; otherwise the id is
		// appended and 200 is expected.
		return this.prayerId == null ? submitContent(postParams, "/prayer/assignment", 201) :
				submitContent(postParams, String.format("%s/%s",
						"/prayer/assignment", Long.toString(this.prayerId)), 200);
	}
}
