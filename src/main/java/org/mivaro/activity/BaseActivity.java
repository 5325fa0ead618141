/*
 * Lifecycle wiring and shared helpers for the app's plain Activity screens. The receiver for
 * intent_finish lives from onCreate to onDestroy, so every open screen closes when that broadcast
 * arrives. The connectivity receiver lives only between onResume and onPause. The helpers open
 * assignment details, play lessons, apply a chosen card view and load a background image, and they
 * work the same for any subclass.
 */
package org.mivaro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.util.Alert;
import org.mivaro.adapter.StreamAdapter;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.Church;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.ShareLocation;
import org.mivaro.fragment.JustVisitingDrawerFragment;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetRandomBackgroundTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.StreamListView;

/**
 * Base for framework Activity screens. Once the views exist, it wires whichever drawer the layout
 * holds, and while the screen is in front it tells the user when Server reports that the network
 * is gone.
 */
public abstract class BaseActivity extends Activity {
    private DrawerLayout drawer;

    /**
     * Registered only between onResume and onPause, so a screen in the background never shows the
     * no-network dialog, and screens lower in the stack do not each show one.
     */
    private final BroadcastReceiver connectivityLostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Alert.showNoNetworkDialog(BaseActivity.this);
        }
    };

    /**
     * A finished sign-up closes the screens it leaves behind (SignUpFragment.finishSignUp).
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECEIVER_NOT_EXPORTED limits the receiver to this app's broadcasts. It is paired with
        // the unregister in onDestroy; without that the receiver would leak with the activity.
        registerReceiver(finishReceiver, new IntentFilter("intent_finish"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Null until onPostCreate, and null for layouts without a drawer_layout.
     */
    protected DrawerLayout getDrawer() {
        return drawer;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looked up in onPostCreate rather than onCreate, so subclasses have already called
        // setContentView.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Fragment drawerFragment = getFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (drawer != null && drawerFragment instanceof NavigationDrawerFragment) {
            NavigationDrawerFragment navigationDrawer = (NavigationDrawerFragment) drawerFragment;
            // A screen that set the drawer up itself (DashboardWebActivity) keeps its own setting.
            if (!navigationDrawer.isSetUp()) {
                navigationDrawer.setUp(drawer, false);
            }
        } else if (drawer != null && drawerFragment instanceof JustVisitingDrawerFragment) {
            JustVisitingDrawerFragment visitingDrawer = (JustVisitingDrawerFragment) drawerFragment;
            visitingDrawer.setDrawer(drawer);
            Account account = BaseApplication.getCurrentAccount();
            // A member is given to the visiting drawer only when an account is signed in.
            if (account != null) {
                visitingDrawer.setMember(account.getMember());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match the one Server broadcasts; registering here pairs with the
        // unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectivityLostReceiver,
                new IntentFilter("org.mivaro.http.Server.CONNECTIVITY_LOST"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityLostReceiver);
    }

    /**
     * Applies the card view chosen in ChangeViewDialog to a feed's adapter and keeps it in
     * view_type_pref.
     */
    protected void changeView(StreamAdapter adapter, String... labels) {
        // Only the first label is used; no labels, or a label for which fromString returns null,
        // leave the preference and the adapter unchanged.
        StreamListView.ViewType viewType = labels.length > 0 ? StreamListView.ViewType.fromString(labels[0]) : null;
        if (viewType != null) {
            // Saved before the adapter changes, so the choice outlasts this screen.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("view_type_pref", viewType.toString()).apply();
            adapter.setViewType(viewType);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Watches, or with audioOnly listens to, a teaching in StreamingLessonActivity.
     */
    public void playLesson(LessonAssignment lesson, boolean audioOnly) {
        Intent streamingIntent = new Intent(this, StreamingLessonActivity.class);
        streamingIntent.putExtra("extra_is_audio_only", audioOnly);
        streamingIntent.putExtra("extra_lesson_assignment_id", lesson.getId());
        streamingIntent.putExtra("extra_lesson_id", lesson.getContentId());
        streamingIntent.putExtra("extra_is_live", lesson.isLive());
        startActivity(streamingIntent);
    }

    /**
     * Opens the detail screen for the assignment's content type. Other types open nothing.
     */
    public void openAssignmentDetail(Assignment assignment) {
        Class<? extends Activity> detailActivity = null;
        // Types not listed leave detailActivity null, and nothing is started.
        switch (assignment.getType()) {
            case PRAYER:
                detailActivity = PrayerDetailActivity.class;
                break;
            case TOPIC:
                detailActivity = TopicDetailActivity.class;
                break;
            case SERVE:
                detailActivity = ServeDetailActivity.class;
                break;
            case SHARED_ITEM:
                detailActivity = SharedItemDetailActivity.class;
                break;
            case LESSON:
                detailActivity = LessonDetailActivity.class;
                break;
        }
        if (detailActivity != null) {
            Intent intent = new Intent(this, detailActivity);
            // Location extras are added only when a current share location exists, and the model
            // name only when that location has a type.
            ShareLocation shareLocation = BaseApplication.getCurrentShareLocation();
            if (shareLocation != null) {
                intent.putExtra("extra_location_id", shareLocation.getId());
                if (shareLocation.getLocationType() != null) {
                    intent.putExtra("extra_model_name", shareLocation.getLocationType().getName());
                }
            }
            // The assignment object itself goes through BaseApplication, while only ids and the
            // type name travel in the intent.
            BaseApplication.setSelectedItem(assignment);
            intent.putExtra("extra_assignment_id", assignment.getId());
            intent.putExtra("extra_content_id", assignment.getContentId());
            intent.putExtra("extra_content_type", assignment.getType().toString());
            startActivity(intent);
        }
    }

    /**
     * Shows the church's own background when it has one, otherwise a random default background
     * from the server. The image from the layout stays when neither is available.
     */
    protected void setActivityBackground(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Account account = BaseApplication.getCurrentAccount();
        // The church image is used only for a Church account with a non-empty URL, with
        // background_signin passed as the fallback drawable.
        if (account instanceof Church && ((Church) account).getMobileBackgroundUrl() != null
                && !((Church) account).getMobileBackgroundUrl().isEmpty()) {
            BaseApplication.getImageLoader().displayWithFallback(((Church) account).getMobileBackgroundUrl(),
                    imageView, R.drawable.background_signin);
        } else {
            GetRandomBackgroundTask backgroundTask = new GetRandomBackgroundTask();
            backgroundTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(Object result) {
                    // A null result keeps the current image, and a screen already finishing is not
                    // updated when the random background arrives.
                    if (result != null && !isFinishing()) {
                        BaseApplication.getImageLoader().displayWithFallback((String) result,
                                imageView, R.drawable.background_signin);
                    }
                }
            });
            backgroundTask.execute();
        }
    }
}
