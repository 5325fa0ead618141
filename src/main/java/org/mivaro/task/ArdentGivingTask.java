/*
 * Fetches a member's giving data in a background task, returning the parsed ArdentGiving or null
 * on failure.
 */
package org.mivaro.task;

import java.net.URL;

import org.mivaro.api.DefaultTableApi;
import org.mivaro.content.ArdentGiving;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class ArdentGivingTask extends CallbackAsyncTask {
	private int memberId;

	public ArdentGivingTask (int memberId) {
		this.memberId = memberId;
	}

	private ArdentGiving fetchGiving () {
		try {
			// Builds an absolute URL by putting the production API base before the API path and
			// "/member/<id>/giving".
			URL url = new URL(DefaultTableApi.productionApiUrl + BaseApplication.getApiPath
					(false) + String.format("/member/%s/giving", memberId));

			String result = BaseApplication.getServer().fetch(url, 200, true, null);
			TableContentMapper mapper = new TableContentMapper();
			// The whole response body is mapped, with no "data" unwrapping as in the other tasks.
			ArdentGiving giving = mapper.readValue(result, ArdentGiving.class);
			return giving;
		} catch (UnauthorizedException e) {
			unauthorized = true;
		} catch (Exception e) {
			setResultAndError(null, e);
		}

		return null;
	}

	@Override
	protected Object doInBackground (final Object[] params) {
		return fetchGiving();
	}
}
