/*
 * Base for tasks that post content to one or more share locations in a single request. Subclasses
 * build a parameter map in doInBackground and pass it to submitContent with a URL suffix and the
 * status code they expect. That method builds the URL from the first location, folds the remaining
 * locations into the parameters, sends the request and turns the returned data into
 * AddContentResult objects. Failures go into the inherited error state instead of being thrown, so
 * the returned list may be empty.
 */
package org.mivaro.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.LocationType;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public abstract class AddContentTask extends CallbackAsyncTask<Void, Void, List<AddContentResult>> {

	protected Account account;
	protected List<ShareLocation> locations;

	public AddContentTask (final Account account, final List<ShareLocation> locations) {
		this.account = account;
		this.locations = locations;
	}

	/**
	 * Joins each result's location name with ", " and puts the joined string into text, e.g.
	 * "Posted to %s" with names A and B gives "Posted to A, B".
	 */
	public static String formatLocationNames (List<AddContentResult> locations,
	                                          String text) {

		List<String> locationNames = new ArrayList<>();
		for (AddContentResult location : locations) {
			locationNames.add(location.getLocation().getName());
		}

		return String.format(text, TextUtils.join(", ",
				locationNames));
	}

	protected final List<AddContentResult> submitContent (final HashMap<String, String> params,
	                                                      final String urlPart,
	                                                      final int expectedCode) {

		List<AddContentResult> contentResults = new ArrayList<>();

		// The first location is the primary target of the URL, so locations must hold at least one
		// entry or get(0) throws.
		ShareLocation location = locations.get(0);

		String urlWithId;
		// When the account is not itself the first location, the URL is prefixed with the current
		// account's type name and id, giving "/<accountType>/<accountId>/<type>/<id>" followed by
		// urlPart.
		if (!account.equals(location)) {
			// add user context
			urlWithId = "/" + BaseApplication.getCurrentAccount().getLocationType().getName() + "/" +
					BaseApplication.getCurrentAccount().getId() + "/" +
					location.getLocationType().getName() + "/" + location.getId() + urlPart;

		} else {
			urlWithId = "/" + location.getLocationType().getName() + "/" + location.getId() + urlPart;
		}

		// Locations after the first are written into params, which changes the caller's map; types
		// other than church, campus and group are skipped.
		for (int i = 1; i < locations.size(); i++) {
			// add additional locations to post
			final ShareLocation additionalLocation = locations.get(i);

			String locationKey = null;
			if (additionalLocation.getLocationType().getName().equals(LocationType.CHURCH.getName
					())) {
				locationKey = "church_id";

			} else if (additionalLocation.getLocationType().getName().equals(LocationType.CAMPUS
					.getName())) {
				locationKey = "church_campus_id";

			} else if (additionalLocation.getLocationType().getName().equals(LocationType.GROUP
					.getName())) {
				locationKey = "church_group_id";
			}

			if (locationKey != null) {
				final String additionalLocationField = "additional_locations[" + locationKey +
						"][]";

				// A repeated key is packed into one value: groups 4 and 9 give
				// "4&additional_locations[church_group_id][]=9" for that field.
				if (params.get(additionalLocationField) == null) {
					params.put(additionalLocationField,
							String.valueOf(additionalLocation.getId()));

				} else {
					String locationValue = params.get(additionalLocationField);
					locationValue += "&" + additionalLocationField;
					locationValue += "=" + additionalLocation.getId();
					params.put(additionalLocationField, locationValue);
				}
			}
		}

		try {
			String result = BaseApplication.getServer().getWithParams(urlWithId, params,
					expectedCode);

			TableContentMapper mapper = new TableContentMapper();
			JsonNode rootNode = mapper.readTree(result);

			// One location yields a single object under "data", paired with that location; several
			// locations yield an array.
			if (locations.size() == 1) {
				Assignment assignment = mapper.readValue(rootNode.path("data"), Assignment.class);
				AddContentResult contentResult = new AddContentResult();
				contentResult.setAssignment(assignment);
				contentResult.setLocation(locations.get(0));
				contentResult.setSuccess(true);
				contentResults.add(contentResult);

			} else {
				Assignment[] assignments = mapper.readValue(rootNode.path("data"), Assignment[]
						.class);

				for (Assignment assignment : assignments) {
					AddContentResult contentResult = new AddContentResult();
					contentResult.setAssignment(assignment);

					// Each assignment is matched to the location whose type name equals its model
					// name and whose id equals its model id; with no match the result's location
					// stays null.
					for (ShareLocation sl : locations) {
						if (sl.getLocationType().getName().equals(assignment.getModel().getName())
								&& sl.getId() == assignment.getModelId()) {
							contentResult.setLocation(sl);
							break;
						}
					}

					contentResult.setSuccess(true);
					contentResults.add(contentResult);
				}
			}

		} catch (UnauthorizedException e) {
			unauthorized = true;

		} catch (ForbiddenException e) {
			handleForbidden(e);
		} catch (Exception e) {
			// Other failures record the error against the results list, which may already hold
			// entries added before the failure.
			setResultAndError(contentResults, e);
		}

		return contentResults;
	}
}
