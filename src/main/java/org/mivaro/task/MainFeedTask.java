/*
 * Loads one page of the location's content stream, 25 items per page, and maps the response to a
 * StreamCollection. The constructor turns the recognised filters into query items, and setMemberId
 * can narrow the feed to one author. doInBackground passes the requested content types to
 * loadFeed, which builds the query and performs the GET. On failure it returns null after flagging
 * an unauthorized response, handing a forbidden one to handleForbidden, or recording any other
 * error.
 */
package org.mivaro.task;

import java.util.ArrayList;
import java.util.Map;

import org.mivaro.content.ShareLocation;
import org.mivaro.content.StreamCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class MainFeedTask extends CallbackAsyncTask<String, Void, StreamCollection> {

	final int currentPage;
    private Integer memberId;
    private ArrayList<String> filters = new ArrayList<String>();
    private final ShareLocation shareLocation;

    public MainFeedTask(ShareLocation shareLocation, int currentPage, Map<String, Integer> filters) {
        this.shareLocation = shareLocation;
		this.currentPage = currentPage;

        // Only the official and featured keys are read, so a map of {official=1, other=5} yields
        // the single item official=1.
        if (filters != null) {
            if (filters.get("official") != null)
                this.filters.add("official=" + String.valueOf(filters.get("official")));
            if (filters.get("featured") != null)
                this.filters.add("featured=" + String.valueOf(filters.get("featured")));
        }
	}

	private StreamCollection loadFeed(String... contentTypes) {
		try {
            String url = BaseApplication.getShareLocationPath(shareLocation) + "/stream";

            ArrayList<String> queryItems = new ArrayList<String>() {{
				add("page=" + String.valueOf(currentPage));
                add("items_per_page=25");
			}};

            if (filters != null)
                queryItems.addAll(filters);

            if (contentTypes != null) {
				for (String contentType : contentTypes) {
                    // The stream expects serve for shared items, so content types (post,
                    // shared_item) become content_type[]=post and content_type[]=serve.
                    if(contentType.equals("shared_item")){
                        contentType = "serve";
                    }
					queryItems.add(String.format("content_type[]=%s", contentType));
				}
			}

            // Author filtering applies only if setMemberId was called before the task runs;
            // otherwise memberId stays null and no author item is sent.
            if (memberId != null)
                queryItems.add(String.format("author_church_member_id=%s", String.valueOf(memberId)));

			String responseBody = BaseApplication.getServer().getWithQueryItems(url, queryItems, false, null);
			return new TableContentMapper().readValue(responseBody, StreamCollection.class);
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
	protected StreamCollection doInBackground(String... params) {
		return loadFeed(params);
	}

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
}
