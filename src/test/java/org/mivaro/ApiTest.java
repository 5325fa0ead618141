/*
 * Calls the app's task classes directly through the run helper against the in-process server, to
 * check sign-in and the round trip of posted content. Each test starts signed out against reset
 * seed data and signs in. It then checks results read back from the server through further tasks,
 * not from local state.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.auth.Authorization;
import org.mivaro.content.ContentType;
import org.mivaro.content.Prayer;
import org.mivaro.content.StreamCollection;
import org.mivaro.content.StreamItem;
import org.mivaro.content.Comment;
import org.mivaro.content.CommentCollection;
import org.mivaro.task.AddEditCommentTask;
import org.mivaro.task.AddEditPrayerTask;
import org.mivaro.task.CommentTask;
import org.mivaro.task.MainFeedTask;
import org.mivaro.task.Oauth2TokenTask;
import org.mivaro.utils.BaseApplication;
import org.robolectric.RobolectricTestRunner;

/** The app's own task classes against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppTest {
    @Test
    public void passwordGrantKeepsTheTokenAndAWrongPasswordGetsTheServersMessage() {
        // signIn returns null when the login is refused, so a non-null token means the password
        // grant worked; the next line checks that the token was also stored.
        assertNotNull(signIn("grace@example.com", "grace123"));
        assertTrue(Authorization.getInstance(RuntimeEnvironment.getApplication()).isAuthorized());

        // Run directly rather than through signIn, so nothing is stored; run returns {result,
        // error}, here null and the exception.
        Object[] wrong = run(new Oauth2TokenTask(RuntimeEnvironment.getApplication().getResources(), "grace@example.com", "nope", null));
        assertNull(wrong[0]);
        // Depends on the server's error text, which the task carries into the exception message,
        // containing this word.
        assertTrue(((Exception) wrong[1]).getMessage().contains("incorrect"));
    }

    @Test
    public void aPostedPrayerAndCommentComeBack() {
        signIn("tom@example.com", "tom123");
        // The current account is the member's first church, which has id 1 in the seed data.
        assertEquals(1, BaseApplication.getCurrentAccount().getId());

        Prayer prayer = new Prayer();
        prayer.setPrayer("Pray for the harvest supper");
        // The task's result is ignored; the prayer is found again in the feed below.
        run(new AddEditPrayerTask(BaseApplication.getCurrentAccount(), Collections.singletonList(BaseApplication.getCurrentShareLocation()), null, prayer));

        // Page 1 of the current share location's feed, which has to include the new prayer.
        StreamCollection stream = (StreamCollection) run(new MainFeedTask(BaseApplication.getCurrentShareLocation(), 1, null))[0];
        StreamItem posted = null;
        for (StreamItem item : stream.getItems()) {
            // Matched by text, since the post task's result is not read; if several items match,
            // the last one wins.
            if (item.getItem().getContentText().contains("harvest supper")) {
                posted = item;
            }
        }
        assertNotNull(posted);

        // The feed item's id serves as the assignment id for both comment tasks.
        long assignmentId = posted.getItem().getId();
        run(new AddEditCommentTask(BaseApplication.getCurrentShareLocation(), ContentType.PRAYER, assignmentId, "Amen"));
        // The server address from BaseApplication is this task's parameter; page 1 with 25 per
        // page is expected to contain the new comment.
        CommentCollection comments = (CommentCollection) run(new CommentTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentShareLocation(), ContentType.PRAYER, assignmentId, 1, 25), BaseApplication.getServer())[0];
        boolean found = false;
        for (Comment c : comments.getItems()) {
            // Any comment whose text is exactly this counts.
            found |= "Amen".equals(c.getComment());
        }
        assertTrue(found);
    }
}
