/*
 * Robolectric tests that drive the app's first screens: the launcher's routing, the walkthrough,
 * email and Facebook sign-in, the visitors' screen, the church finder and sign-up. Each test
 * builds activities, clicks and types into their views, waits with waitFor for background tasks,
 * then launches the next started screen with follow and checks what the app shows and what
 * `server.items` has recorded. The "first_run" preference, the Authorization singleton,
 * BaseApplication's current account and the "mivaro.facebook.email" system property are all shared
 * state. A test sets them before it builds the launcher, because the launcher reads them when it
 * routes.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.activity.JustVisitingActivity;
import org.mivaro.activity.LauncherActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.ServeDetailActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.activity.WalkthroughActivity;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Assignment;
import org.mivaro.content.Church;
import org.mivaro.content.ContentType;
import org.mivaro.content.Oauth2Token;
import org.mivaro.fragment.FindChurchFragment;
import org.mivaro.fragment.SelectAccountFragment;
import org.mivaro.task.ChurchesForUserTask;
import org.mivaro.task.MemberTask;
import org.mivaro.task.Oauth2TokenTask;
import org.mivaro.task.SaveFileToDiskTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.IO;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.table.pillarbiblefellowship.R;

/** Start routing, access errors, the walkthrough, sign-in, visiting, finding churches and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends AppTest {

    /** The app keeps the token and the current account in static fields, which outlive a test. */
    @Before
    public void noFacebookAccount() {
        // The Facebook flows read their email from this property, so a test that sets it must not
        // leak it into the next test's sign-in or sign-up.
        System.clearProperty("mivaro.facebook.email");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void launchOpensSignInOrTheFeedAfterPushRegistration() throws Exception {
        // With "first_run" false the launcher skips the walkthrough. commit() writes at once, so
        // the value is stored before the launcher is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("first_run", false).commit();
        // With no saved token, the launcher routes straight to sign-in.
        follow(Robolectric.buildActivity(LauncherActivity.class).setup().get(), SignInActivity.class);
        // The launcher only routes: the system drops it once the next screen shows, so Back never returns to it.
        assertTrue((context().getPackageManager().getActivityInfo(new ComponentName(context(), LauncherActivity.class), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);

        signIn("tom@example.com", "tom123");
        // The device count is taken after sign-in, so the check below proves that this one launch
        // registers exactly one more device.
        int devices = server.items("device").size();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A signed-in launch starts its next screen only after asynchronous work, so the test
        // waits for the intent instead of reading it at once.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        follow(launcher, MainFeedActivity.class);
        assertEquals(devices + 1, server.items("device").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accessErrorsSignOutOrOpenTheVisitorScreen() throws Exception {
        // 401: a token the server does not know signs out to sign-in.
        LauncherActivity launcher = launcher();
        // The JSON has the shape of a token response and is parsed with Jackson into an
        // Oauth2Token. Locally it looks valid for 3600 s, so only the server's answer can reveal
        // that it is stale.
        Authorization.getInstance(context()).saveAccessToken(new ObjectMapper().readValue(
                "{\"access_token\":\"stale\",\"expires_in\":3600}", Oauth2Token.class));
        // execute() runs in the background. The sign-out shows up as an activity started from the
        // launcher, which is still the current screen.
        new ChurchesForUserTask().execute();
        Intent next = nextStarted(launcher);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK drops the screens of the ended session, so Back from sign-in cannot reach
        // them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(Authorization.getInstance(context()).isAuthorized());
        // The screen that was current when the 401 arrived is finished as part of the sign-out.
        assertTrue(launcher.isFinishing());

        // A 403 while no account is chosen shows the server's message and signs out.
        launcher = launcher();
        // Element 0 of the task's results is the token. It is saved by hand, so the token exists
        // without any account being chosen.
        Oauth2Token frozen = (Oauth2Token) run(new Oauth2TokenTask(context().getResources(), "frozen@example.com", "frozen123", null))[0];
        Authorization.getInstance(context()).saveAccessToken(frozen);
        // The frozen member's first church is passed directly to MemberTask, while BaseApplication
        // still has no current account.
        Church church = ((List<Church>) run(new ChurchesForUserTask())[0]).get(0);
        // No account is chosen, so the 403 takes the sign-out path rather than the visitor path.
        new MemberTask(church, 104).execute();
        assertEquals(SignInActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        // The toast repeats the server's own error text, not an app string.
        assertEquals("Your membership in this church is frozen", ShadowToast.getTextOfLatestToast());
        assertFalse(Authorization.getInstance(context()).isAuthorized());

        // With the frozen member's church chosen, a 403 keeps the session and opens the visitors' screen.
        launcher = launcher();
        // A full sign-in sets the current account, which is the only difference from the case
        // above.
        signIn("frozen@example.com", "frozen123");
        new MemberTask(BaseApplication.getCurrentAccount(), 104).execute();
        assertEquals(JustVisitingActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        // The member loaded with the 403 is marked frozen, and the session survives.
        assertTrue(BaseApplication.getCurrentAccount().getMember().isFrozen());
        assertTrue(Authorization.getInstance(context()).isAuthorized());
    }

    @Test
    public void walkthroughPagesThenSkipToSignIn() {
        // "first_run" is not set in this test, so the launcher opens the walkthrough instead of
        // sign-in.
        WalkthroughActivity walkthrough = follow(Robolectric.buildActivity(LauncherActivity.class).setup().get(),
                WalkthroughActivity.class);
        ((ViewPager) walkthrough.findViewById(R.id.intro_pager)).setCurrentItem(4);
        // Page 4 has its own title, and its skip button reads "Get started" instead of the usual
        // skip text.
        assertEquals("Share", text(walkthrough, R.id.walkthrough_title));
        assertEquals("Get started", text(walkthrough, R.id.intro_skip));
        ((ViewPager) walkthrough.findViewById(R.id.intro_pager)).setCurrentItem(1);
        // Moving back to page 1 puts the standard skip label back, so the label follows the
        // current page both ways.
        assertEquals(walkthrough.getString(R.string.intro_skip), text(walkthrough, R.id.intro_skip));

        // The skip button ends the walkthrough from any page.
        walkthrough.findViewById(R.id.intro_skip).performClick();
        follow(walkthrough, SignInActivity.class);
        assertTrue(walkthrough.isFinishing());
        // Skipping stores "first_run" as false, so the next launch goes straight to sign-in.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("first_run", true));
    }

    @Test
    public void signInWithEmailOpensTheFeed() {
        SignInActivity signIn = openSignIn();
        // The helper's first click on sign_in only reveals the form, and its second click submits
        // it.
        signInWith(signIn, "tom@example.com", "tom123");
        // A successful sign-in flips to the church logo before opening the feed.
        afterFlip(signIn, MainFeedActivity.class);
        // The account is chosen in SelectAccountFragment, which picks the member's one church itself.
        assertTrue(signIn.getFragmentManager().findFragmentById(R.id.container) instanceof SelectAccountFragment);
        assertTrue(Authorization.getInstance(context()).isAuthorized());
        assertEquals("Cedar Hill Church", BaseApplication.getCurrentAccount().getName());
        // 102 is Tom's member id, which later tests use again to tie Facebook sign-in and the kept
        // photo to the same member.
        assertEquals(102, BaseApplication.getCurrentAccount().getMember().getId());

        // A member who isn't active opens the visitors' screen, whose drawer says why.
        BaseApplication.logout();
        SignInActivity frozen = openSignIn();
        signInWith(frozen, "frozen@example.com", "frozen123");
        JustVisitingActivity visit = afterFlip(frozen, JustVisitingActivity.class);
        // The drawer's text may sit anywhere in the window, so the search starts from the root
        // view of a drawer button.
        assertTrue(hasText(visit.findViewById(R.id.sign_up_button).getRootView(), visit.getString(R.string.account_frozen)));
    }

    @Test
    public void signInWithFacebook() {
        System.setProperty("mivaro.facebook.email", "tom@example.com");
        SignInActivity signIn = openSignIn();
        // This first click only shows the sign-in form that holds the Facebook button.
        signIn.findViewById(R.id.sign_in).performClick();
        signIn.findViewById(R.id.facebook_wrapper).performClick();
        afterFlip(signIn, MainFeedActivity.class);
        // Facebook sign-in with Tom's email reaches the same member as his email sign-in.
        assertEquals(102, BaseApplication.getCurrentAccount().getMember().getId());
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() {
        SignInActivity signIn = openSignIn();
        // The forgot-password link is part of the sign-in form, so the form is revealed first.
        signIn.findViewById(R.id.sign_in).performClick();
        signIn.findViewById(R.id.forgot_password).performClick();
        type(signIn, R.id.forgot_password_email_entry, "sara@example.com");
        signIn.findViewById(R.id.forgot_password_email_button).performClick();
        // The email entry leaves the view tree only when the request has finished, so its removal
        // is the signal that the reset was sent.
        waitFor(() -> signIn.findViewById(R.id.forgot_password_email_entry) == null);
        assertEquals(signIn.getString(R.string.forgot_password_submission_complete), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> resets = server.items("password_reset");
        // The newest reset is the last record, so earlier records from other tests do not matter.
        assertEquals("sara@example.com", resets.get(resets.size() - 1).get("email"));
    }

    @Test
    public void justVisitingShowsThePublicFeedAndTheVisitorDrawer() {
        // Visiting needs no sign-in, yet it still sets a current account for the church being
        // visited.
        JustVisitingActivity visit = visit();
        assertEquals("Cedar Hill Church", BaseApplication.getCurrentAccount().getName());
        ListView feed = visit.findViewById(R.id.stream_list);
        assertTrue(feed.getAdapter().getCount() > 0);
        View drawer = visit.findViewById(R.id.sign_up_button).getRootView();
        // These entries appear only in the visitors' drawer, so finding them proves which drawer
        // is shown.
        assertTrue(hasText(drawer, "Website") && hasText(drawer, "Events"));

        // a need card's button opens the need for a visitor, who has no member
        int need = 0;
        // This scans for the first SERVE item and relies on the public feed holding one. With
        // none, the index would run past the adapter's count.
        while (((Assignment) feed.getAdapter().getItem(need)).getType() != ContentType.SERVE) {
            need++;
        }
        // Scrolling to the item and idling the main looper lays out its row. Children are indexed
        // from the first visible row: for example, item 7 with row 5 first visible is child 2.
        feed.setSelection(need);
        shadowOf(Looper.getMainLooper()).idle();
        feed.getChildAt(need - feed.getFirstVisiblePosition()).findViewById(R.id.row_main_feed_detail_button).performClick();
        assertEquals(ServeDetailActivity.class.getName(), shadowOf(visit).getNextStartedActivity().getComponent().getClassName());

        // Sign-in from the visitors' screen marks both that sign-in was asked for and that the
        // user came from visiting.
        visit.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(visit).getNextStartedActivity();
        assertTrue(signIn.getBooleanExtra("extra_sign_in", false) && signIn.getBooleanExtra("extra_just_visiting", false));
    }

    @Test
    public void findChurchesNearTheDeviceAndByName() {
        // This build is tied to church 1, so sign-up and visiting skip the church list; the list is
        // shown here in the sign-in screen as SignInActivity shows it for other builds.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.80);
        here.setLongitude(-89.64);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        SignInActivity signIn = openSignIn();
        FindChurchFragment find = new FindChurchFragment();
        find.setListener((FindChurchFragment.OnChurchActionListener) person -> { });
        signIn.getFragmentManager().beginTransaction().replace(R.id.container, find).commit();
        signIn.getFragmentManager().executePendingTransactions();
        ListView list = signIn.findViewById(R.id.nearby_churches_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cedar Hill Church", ((Church) list.getAdapter().getItem(0)).getName());
        assertEquals("1.4", String.valueOf(((Church) list.getAdapter().getItem(0)).getDistance()));

        type(signIn, R.id.search, "grace");
        signIn.findViewById(R.id.search_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        type(signIn, R.id.search, "cedar");
        signIn.findViewById(R.id.search_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        afterFlip(signIn, JustVisitingActivity.class);
    }

    @Test
    public void signUpWithTheSecretWordUploadsThePhotoAndOpensTheFeed() {
        JustVisitingActivity visit = visit();
        visit.findViewById(R.id.sign_up_button).performClick();
        // The screen is built from the intent the visitors' screen started, so it gets its extras.
        // The controller is kept so the screen can be paused and resumed around the picker.
        ActivityController<SignInActivity> signUpScreen = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(visit).getNextStartedActivity()).setup();
        SignInActivity signUp = signUpScreen.get();
        // The sign-up form appears after the screen starts, not during setup.
        waitFor(() -> signUp.findViewById(R.id.sign_up_email_entry) != null);
        enterEmailAndName(signUp, "nina@example.com", "Nina");
        // After the email and name steps, the secret-word step is shown.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.sign_up_secret_word_view).getVisibility());
        type(signUp, R.id.secret_word, "mustard");
        signUp.findViewById(R.id.submit_secret_word).performClick();
        // The correct word leads on to the photo step, which asks for a picture through a chooser.
        Intent picker = photoPicker(signUp);

        // The picker covers the screen, then hands the photo back and the screen resumes.
        signUpScreen.pause();
        // A 300x200 photo with orientation 1 needs no turning. The result is delivered while the
        // screen is paused, as a real picker would deliver it.
        shadowOf(signUp).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(300, 200, 1))));
        signUpScreen.resume();
        // The finished sign-up closes the sign-up screen and opens the feed.
        waitFor(signUp::isFinishing);
        follow(signUp, MainFeedActivity.class);
        // The visitors' screen it was started from closes on the finished sign-up.
        waitFor(visit::isFinishing);
        Map<String, Object> nina = member("nina@example.com");
        // The right secret word makes the new member a full member at once.
        assertEquals("member", nina.get("level"));
        // An avatar key starting with "bin" shows that the photo was uploaded during sign-up.
        assertTrue(String.valueOf(nina.get("avatar_key")).startsWith("bin"));
    }

    /**
     * Native graphics mode makes Bitmap drawing and getPixel return real colours, which the pixel
     * checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpWithoutTheWordKeepsTheTurnedPhotoForTheNextSignIn() throws Exception {
        SignInActivity signUp = openSignUp();
        enterEmailAndName(signUp, "paul@example.com", "Paul");
        // Submitting with the word left blank still moves on to the photo step, but the account is
        // not approved.
        signUp.findViewById(R.id.submit_secret_word).performClick();
        Intent picker = photoPicker(signUp);

        // A 1280x960 photo taken turned (EXIF 6): scaled to 640x480, turned upright, cut square.
        shadowOf(signUp).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(1280, 960, 6))));
        // Without the word, the flow opens the visitors' screen instead of the feed.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        follow(signUp, JustVisitingActivity.class);
        Map<String, Object> paul = member("paul@example.com");
        // A member who signed up without the word stays pending.
        assertEquals("pending", paul.get("level"));
        // The photo is kept in a file named after the member's id, for upload at the next sign-in.
        Bitmap kept = IO.readBitmap(context(), "profile_" + paul.get("id") + ".bmp");
        // Trace: 1280x960 is halved to 640x480, then turned upright for EXIF 6 to 480x640, then
        // cut to 480x480.
        assertEquals(480, kept.getWidth());
        assertEquals(480, kept.getHeight());
        // Turning clockwise moves the red left half to the top 320 rows. Any 480-row window of 640
        // therefore keeps red near the top and blue near the bottom.
        assertTrue(Color.red(kept.getPixel(240, 20)) > 200 && Color.blue(kept.getPixel(240, 20)) < 50);
        assertTrue(Color.blue(kept.getPixel(240, 460)) > 200 && Color.red(kept.getPixel(240, 460)) < 50);
    }

    @Test
    public void theKeptPhotoIsUploadedAtTheNextSignIn() throws Exception {
        signIn("tom@example.com", "tom123");
        // The task writes a 64x64 bitmap as Tom's kept photo, the same file a sign-up without the
        // word leaves behind.
        Object[] saved = run(new SaveFileToDiskTask(context(), Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888),
                BaseApplication.getCurrentAccount().getMember()));
        assertEquals(true, saved[0]);
        // Signing out makes the following sign-in a fresh one, where kept photos are looked for.
        BaseApplication.logout();

        SignInActivity signIn = openSignIn();
        signInWith(signIn, "tom@example.com", "tom123");
        afterFlip(signIn, MainFeedActivity.class);
        // The sign-in uploads the kept file and removes it, so it is sent only once.
        assertTrue(String.valueOf(member("tom@example.com").get("avatar_key")).startsWith("bin"));
        assertFalse(new File(context().getFilesDir(), "profile_102.bmp").exists());
    }

    @Test
    public void signUpWithFacebook() {
        System.setProperty("mivaro.facebook.email", "fay@example.com");
        SignInActivity signUp = openSignUp();
        // On the sign-up screen the Facebook button is already visible, so no form has to be
        // revealed first.
        signUp.findViewById(R.id.facebook_wrapper).performClick();
        Intent picker = photoPicker(signUp);
        // The stored Facebook token is "fb-" followed by the email, which ties the account to the
        // property set above.
        assertEquals("fb-fay@example.com", member("fay@example.com").get("facebook_token"));

        // Skipping the photo finishes sign-up; the new member waits for approval as a visitor.
        shadowOf(signUp).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled picker still completes sign-up, and the member lands on the visitors'
        // screen.
        follow(signUp, JustVisitingActivity.class);
        assertTrue(Authorization.getInstance(context()).isAuthorized());
    }

    @Test
    public void alreadyHaveAnAccountSignsInAtTheSignUpChurch() {
        // The link is shown for churches with ChMS sign-up; it opens sign-in with these extras.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(context(), SignInActivity.class)
                .putExtra("extra_sign_in", true).putExtra("extra_sign_in_church_id", 1)).setup().get();
        // The church id comes from the intent extra, so sign-in starts without going through the
        // launcher.
        type(signIn, R.id.username, "sara@example.com");
        type(signIn, R.id.password, "sara123");
        signIn.findViewById(R.id.sign_in).performClick();
        afterFlip(signIn, MainFeedActivity.class);
        // 103 is Sara's member id at church 1.
        assertEquals(103, BaseApplication.getCurrentAccount().getMember().getId());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void signInRefusesBlankFieldsWrongPasswordsAndUnknownFacebookUsers() {
        SignInActivity signIn = openSignIn();
        // The first click only reveals the form, which the visibility check confirms.
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.username).getVisibility());
        // The token count lets the test show that a failed sign-in creates no token.
        int tokens = server.items("token").size();
        signIn.findViewById(R.id.sign_in).performClick();
        // Blank fields are refused on the device with a message, without any request.
        assertEquals(signIn.getString(R.string.blank_parameters), text(signIn, R.id.invalid_credentials));

        type(signIn, R.id.username, "tom@example.com");
        type(signIn, R.id.password, "tom12");
        signIn.findViewById(R.id.sign_in).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The wrong password is refused by the server, whose text the toast shows.
        assertEquals("The email address or password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(tokens, server.items("token").size());

        // An email with no member makes Facebook sign-in fail with a request to sign up first.
        System.setProperty("mivaro.facebook.email", "nobody@example.com");
        signIn.findViewById(R.id.facebook_wrapper).performClick();
        waitFor(() -> signIn.getString(R.string.sign_up_first).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(Authorization.getInstance(context()).isAuthorized());
        // After the refusal the form stays on sign-in, with the session still signed out.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.sign_in).getVisibility());
    }

    @Test
    public void aWrongSecretWordReturnsToTheSecretWordStep() {
        SignInActivity signUp = openSignUp();
        enterEmailAndName(signUp, "olga@example.com", "Olga");
        // A misspelled word makes the server refuse the sign-up.
        type(signUp, R.id.secret_word, "mustart");
        signUp.findViewById(R.id.submit_secret_word).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast puts the app's error prefix before the server's reason.
        assertEquals(signUp.getString(R.string.sign_up_error_message) + ": Secret code is incorrect",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.sign_up_secret_word_view).getVisibility());
        // A refused word creates no member, so the email stays free to use.
        assertTrue(member("olga@example.com") == null);
    }

    // ------------------------------------------------------------------ steps

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static LauncherActivity launcher() {
        // Setting "first_run" to false sends the launcher to sign-in without the walkthrough.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("first_run", false).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The routing intent is consumed here, so the next started activity a test reads is the
        // one caused by the access error.
        shadowOf(launcher).getNextStartedActivity();
        return launcher;
    }

    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent in place while waiting, and get then takes it, so each intent is
        // read once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SignInActivity openSignIn() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("first_run", false).commit();
        // The sign-in screen is reached through the launcher, as on a real start.
        return follow(Robolectric.buildActivity(LauncherActivity.class).setup().get(), SignInActivity.class);
    }

    private static void signInWith(SignInActivity signIn, String email, String password) {
        signIn.findViewById(R.id.sign_in).performClick();
        type(signIn, R.id.username, email);
        type(signIn, R.id.password, password);
        signIn.findViewById(R.id.sign_in).performClick();
    }

    /** "Just visiting" on the sign-in screen. */
    private static JustVisitingActivity visit() {
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.just_visiting).performClick();
        JustVisitingActivity visit = afterFlip(signIn, JustVisitingActivity.class);
        // The visitors' screen loads its feed in the background. The progress view turning GONE
        // marks that the data is in.
        waitFor(() -> visit.findViewById(R.id.progress_wrapper).getVisibility() == View.GONE);
        return visit;
    }

    /** Church 1 has no ChMS sign-up, so sign-up starts from the visitors' drawer. */
    private static SignInActivity openSignUp() {
        JustVisitingActivity visit = visit();
        visit.findViewById(R.id.sign_up_button).performClick();
        SignInActivity signUp = follow(visit, SignInActivity.class);
        // Sign-up builds its form after the screen starts, so the helper waits for the email
        // field.
        waitFor(() -> signUp.findViewById(R.id.sign_up_email_entry) != null);
        return signUp;
    }

    private static void enterEmailAndName(SignInActivity signUp, String email, String firstName) {
        type(signUp, R.id.sign_up_email_entry, email);
        signUp.findViewById(R.id.email_button).performClick();
        // Each step's button posts delayed work. Running 400 ms of the main looper makes the next
        // step's fields exist before typing into them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        type(signUp, R.id.first_name, firstName);
        type(signUp, R.id.last_name, "New");
        // The password comes from the first name, for example "Nina" gives "nina123".
        type(signUp, R.id.password, firstName.toLowerCase() + "123");
        signUp.findViewById(R.id.submit_name).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Without a camera, the photo step asks for a picture through the chooser. */
    private static Intent photoPicker(Activity activity) {
        // The lambda cannot assign a local variable, so a one-element array carries the intent
        // out.
        Intent[] picker = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents that are not the
            // chooser are dropped while waiting.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                picker[0] = next;
            }
            return picker[0] != null;
        });
        return picker[0];
    }

    /** A JPEG whose left half is red and right half blue, with the given EXIF orientation. */
    private static File photo(int width, int height, int orientation) {
        try {
            // A temporary file keeps each photo apart from the others and from app data.
            File file = File.createTempFile("photo", ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            // The left half is red and the right half blue, so any turn of the image shows up in
            // where the colours land.
            canvas.drawRect(0, 0, width / 2f, height, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(width / 2f, 0, width, height, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The file first holds PNG bytes. With orientation 1 nothing else is written, and
                // no EXIF tag is added.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (orientation != 1) {
                // For other orientations the file is rewritten as JPEG, because the orientation
                // tag is stored in JPEG EXIF data.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            }
            return file;
        } catch (java.io.IOException e) {
            // The checked exception becomes unchecked, so callers can build photos inline without
            // handling it.
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the logo flip and the 2.5 s after it, then launches the screen it opens. */
    private static <T extends Activity> T afterFlip(SignInActivity signIn, Class<T> next) {
        // The logo becoming visible marks the start of the flip that comes before the next screen.
        waitFor(() -> signIn.findViewById(R.id.church_logo_splash).getVisibility() == View.VISIBLE);
        // 2600 ms covers the 2.5 s delay with 100 ms to spare, so the delayed start has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // follow launches the screen that the sign-in activity started.
        return follow(signIn, next);
    }

    private static Map<String, Object> member(String email) {
        // Members are matched by exact email, and the first match wins.
        for (Map<String, Object> member : server.items("member")) {
            if (email.equals(member.get("email"))) {
                return member;
            }
        }
        // null means the server has no member with that email, which the wrong-word test relies
        // on.
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so text with spans still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // The search goes depth-first through every child and stops at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // A view that is neither matching text nor a group ends its branch of the search.
        return false;
    }
}
