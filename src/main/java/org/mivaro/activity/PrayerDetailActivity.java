/*
 * Shows a single prayer or praise request on a detail screen. The activity passes the assignment
 * id, location id, model name and content type from its intent to a PrayerDetailFragment. The
 * fragment finds the assignment in the account's share-location stream, or else in the
 * application's selected item, and reloads content on every resume. Its prayer views start a
 * people-praying task that fills in the count, label and a row of author avatars, and a pray-now
 * button that posts a prayer and adds the author's avatar. Both tasks share praisingMemberIds so
 * each author appears once, and onStop cancels both.
 */
package org.mivaro.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LocationType;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.PrayerAssignmentPrayer;
import org.mivaro.content.PrayerAssignmentPrayerCollection;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.SimpleShareLocation;
import org.mivaro.fragment.BaseDetailFragment;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.PeoplePrayingTask;
import org.mivaro.task.PrayNowTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.CommentListView;
import org.mivaro.widget.ImageViewRoundable;

/**
 * Activity to show prayer & praise
 */
public class PrayerDetailActivity extends BaseDetailActivity {

    public static final String TAG3 = PrayerDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no account is signed in, no fragment is added and the container stays empty.
        if (BaseApplication.getCurrentAccount() != null) {
            // Missing extras come through as -1 for the ids and null for the strings, and the
            // fragment receives them unchanged.
            long assignmentId = getIntent().getLongExtra("extra_assignment_id", -1);
            int locationID= getIntent().getIntExtra("extra_location_id", -1);
            String modelName= getIntent().getStringExtra("extra_model_name");
            String contentType= getIntent().getStringExtra("extra_content_type");
            // On recreation the fragment manager restores the fragment itself, so adding it again
            // would stack a second copy.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .add(R.id.container, PrayerDetailFragment.newInstance(contentType, assignmentId,locationID ,modelName))
                        .commit();
            }
        }
    }

    /**
     * Holds the loaded PrayerAssignment and the prayer-count views. prayerCount mirrors the number
     * on screen: the people-praying load sets it, and each successful pray-now adds one to it.
     */
    public static class PrayerDetailFragment extends BaseDetailFragment {

        int prayerCount;
        PrayerAssignment prayerAssignment;
        private boolean isOwner;
        /**
         * Ids of members whose avatar is already in prayingLayout. Both the list load and pray-now
         * check it, so an author who prays more than once gets a single avatar.
         */
        HashSet<Long> praisingMemberIds = new HashSet<>();
        private View rootView;
        private PeoplePrayingTask peoplePrayingTask;
        private long assignmentId;
        /**
         * Avatar size of 50dp square with 5dp margins, built in setupPeoplePraying; pray-now
         * reuses it for each avatar it adds.
         */
        LinearLayout.LayoutParams layoutParams;
        LinearLayout prayingLayout;
        PrayNowTask prayNowTask;
        Button prayButton;
        TextView prayerCountView;
        TextView peoplePrayingLabel;
        private View additionalWrapper;

        /**
         * Share location read from the arguments in onCreate and passed to both tasks and to
         * loadContent.
         */
        LocationType locationType;
        int locationId;

        public PrayerDetailFragment() {
        }



        /**
         * Stores the four values under the same keys the activity reads from its intent, and
         * onCreate reads them back. Arguments survive fragment recreation, which constructor
         * parameters would not.
         */
        public static PrayerDetailFragment newInstance(String contentType, long assignmentID, int locationId, String model) {
            Bundle args = new Bundle();
            args.putInt("extra_location_id", locationId);
            args.putString("extra_model_name", model);
            args.putLong("extra_assignment_id", assignmentID);
            args.putString("extra_content_type",contentType);
            PrayerDetailFragment fragment = new PrayerDetailFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 0 is the edit screen started by startEdit; any other code goes to the
            // base class.
            switch (requestCode) {
                case 0:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // set to null so we get it from the stream
                            prayerAssignment = null;
                            // Reloads with the same id and location after a successful edit; any
                            // result other than OK leaves the shown content as it is.
                            loadContent(rootView,getType(),getContentAssignmentId(),locationType,locationId);
                            break;
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }

        }

        @Override
        protected void setupTypedViews(View view) {
            setupAdditionalPrayerViews(view);
        }

        /**
         * Reads prayerAssignment directly, so the assignment must already be known. Wires the pray
         * button, hides the count row, then starts the people-praying load.
         */
        private void setupAdditionalPrayerViews(final View view) {
            additionalWrapper = view.findViewById(R.id.prayer_request_detail_wrapper);
            additionalWrapper.setVisibility(View.VISIBLE);

            // Owners never see the pray button; setVisibility checks this flag before showing it.
            isOwner = BaseApplication.getCurrentAccount().getMember().getId() == prayerAssignment.getCreatorId();



            prayButton = (Button)view.findViewById(R.id.content_button);
            prayButton.setText(prayerAssignment.isPraise() ? R.string.praise_now : R.string.pray_now);
            prayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // Disabled at once so a double tap cannot send two prayers. Only the error
                    // path enables it again, so after a success it stays disabled and shows the
                    // past-tense label.
                    prayButton.setEnabled(false);

                    // A new task is made for each tap, and the field keeps the latest one so
                    // onStop can cancel it.
                    prayNowTask = new PrayNowTask(new SimpleShareLocation(locationType,locationId),prayerAssignment);
                    prayNowTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<PrayerAssignmentPrayer>() {
                        @Override
                        public final void onTaskComplete(final PrayerAssignmentPrayer prayerAssignmentPrayer) {
                            // The callback can arrive after the view is destroyed; a null
                            // getView() means the views are gone, so nothing is updated.
                            if (getView() != null) {
                                TableAnalytics.trackEvent(prayerAssignment,"Detail","Pray Now",null);
                                prayButton.setText(prayerAssignment.isPraise() ? getString(R.string.praised) : getString( R.string.prayed) );
                                // The local count and the model count both go up; for example 4
                                // becomes 5, and the label then takes the plural word.
                                prayerCount++;
                                prayerAssignment.incrementPrayerCount();
                                //this sets the prayer count text
                                prayerCountView.setText(Integer.toString(prayerCount));
                                // The singular word is used only when the count is exactly 1,
                                // while 0 and 2 or more take the plural, in upper case. The list
                                // load uses the same rule.
                                final String peoplePrayingText = prayerCount == 1 ? (prayerAssignment.isPraise() ? getResources().getString(R.string.praise).toUpperCase() : getResources().getString(R.string.prayer).toUpperCase()) : (prayerAssignment.isPraise() ? getResources().getString(R.string.praises).toUpperCase() : getResources().getString(R.string.prayers).toUpperCase());
                                peoplePrayingLabel.setText(peoplePrayingText);

                                prayerCount = prayerCount;
                                // Adds the author's avatar only the first time that member
                                // appears, so praying again does not add a duplicate.
                                if (!praisingMemberIds.contains(prayerAssignmentPrayer.getAuthor().getId())) {
                                    praisingMemberIds.add(prayerAssignmentPrayer.getAuthor().getId());

                                    String url = prayerAssignmentPrayer.getAuthor().getAvatar().getLarge();

                                    ImageViewRoundable avatarImageView = new ImageViewRoundable(view.getContext(),true);

                                    avatarImageView.setLayoutParams(layoutParams);

                                    BaseApplication.getImageLoader().displayWithFallback(url, avatarImageView, R.drawable.icon_empty_user);
                                    prayingLayout.addView(avatarImageView);

                                    avatarImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent toProfileActivityIntent = new Intent(getActivity(), ProfileActivity.class);
                                            Bundle extras = new Bundle();
                                            // The member id is narrowed from long to int for the
                                            // profile extra.
                                            extras.putInt("memberId", (int)prayerAssignmentPrayer.getAuthor().getId());
                                            toProfileActivityIntent.putExtras(extras);
                                            startActivity(toProfileActivityIntent);
                                        }
                                    });
                                    // Slides the new avatar in from 500px to the right over 750ms.
                                    ObjectAnimator.ofFloat(avatarImageView, "translationX", 500, 0).setDuration(750).start();
                                }
                            }
                        }
                    });
                    prayNowTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                        @Override
                        public final void onError(Object result, Exception exception) {
                            // The button is enabled again even if the fragment has detached; only
                            // the toast needs an activity, so only the toast is guarded.
                            prayButton.setEnabled(true);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.server_could_not_be_reached), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    prayNowTask.execute();
                }
            });


            peoplePrayingLabel = (TextView)view.findViewById(R.id.prayer_request_people_praying_label);

            prayerCountView = (TextView)view.findViewById(R.id.prayer_request_prayer_count);

            // Count, label and button stay hidden until the people-praying load completes and
            // setVisibility reveals them.
            prayerCountView.setVisibility(View.INVISIBLE);
            peoplePrayingLabel.setVisibility(View.INVISIBLE);
            prayButton.setVisibility(View.INVISIBLE);

            // Must come after the views above are found, because the load's callback writes into
            // them.
            setupPeoplePraying(view);
        }

        private void setupPeoplePraying(View view){
            // Fetches the prayers for this assignment at the current share location.
            peoplePrayingTask = new PeoplePrayingTask(new SimpleShareLocation(locationType,locationId),prayerAssignment.getId());
            prayingLayout = (LinearLayout)view.findViewById(R.id.prayer_request_praying_horizontal_layout);
            // Converts 50dp to pixels for the screen density; for example, at density 2.0 this is
            // 100px and the 5dp margin becomes 10px.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    50, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    50, getResources().getDisplayMetrics());

            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

            layoutParams = new LinearLayout.LayoutParams(width, height);

            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.prayer_request_horizontal_scroll);

            layoutParams.setMargins(margins, margins, margins, margins);
            peoplePrayingTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<PrayerAssignmentPrayerCollection>() {
                @Override
                public final void onTaskComplete(final PrayerAssignmentPrayerCollection prayerAssignmentPrayerCollection) {
                    if (getView() != null) {
                        // The count comes from the assignment model, not from the number of items
                        // returned.
                        int prayerCount = prayerAssignment.getPrayerCount();
                        prayerCountView.setText( Integer.toString( prayerCount ) );

                        final String peoplePrayingText = prayerCount == 1 ? (prayerAssignment.isPraise() ? getResources().getString(R.string.praise).toUpperCase() : getResources().getString(R.string.prayer).toUpperCase()) : (prayerAssignment.isPraise() ? getResources().getString(R.string.praises).toUpperCase() : getResources().getString(R.string.prayers).toUpperCase());
                        peoplePrayingLabel.setText(peoplePrayingText);

                        // Qualified because the local variable hides the field; this sets the
                        // starting count that pray-now adds to.
                        PrayerDetailFragment.this.prayerCount = prayerCount;
                        // Shows the count, the label and, for non-owners, the button, with a fade.
                        setVisibility(View.VISIBLE);

                        // Skips authors already shown, including one that pray-now added before
                        // this load finished.
                        for (final PrayerAssignmentPrayer prayer : prayerAssignmentPrayerCollection.getItems()) {
                            if (!praisingMemberIds.contains(prayer.getAuthor().getId())) {

                                praisingMemberIds.add(prayer.getAuthor().getId());
                                ImageViewRoundable avatarImageView = new ImageViewRoundable(getActivity(), true);
                                avatarImageView.setLayoutParams(layoutParams);
                                BaseApplication.getImageLoader().displayWithFallback(prayer.getAuthor().getAvatar().getLarge(), avatarImageView, R.drawable.icon_empty_user);
                                prayingLayout.addView(avatarImageView);

                                avatarImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent toProfileActivityIntent = new Intent(getActivity(), ProfileActivity.class);
                                        Bundle extras = new Bundle();

                                        extras.putInt("memberId", (int)prayer.getAuthor().getId());
                                        toProfileActivityIntent.putExtras(extras);
                                        startActivity(toProfileActivityIntent);
                                    }
                                });
                            }
                        }
                        // The whole avatar row slides in once, after all avatars are added.
                        ObjectAnimator.ofFloat(horizontalScrollView, "translationX", 500, 0).setDuration(750).start();

                    }
                }
            });
            peoplePrayingTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public final void onError(Object result, Exception exception) {
                    // On failure the count row and button stay invisible, so there is no way to
                    // pray from this screen.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.server_could_not_be_reached), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            peoplePrayingTask.execute();

        }

        @Override
        protected void setupCommentList(CommentListView commentListView) {

        }

        @Override
        protected void startEdit(){
            // Uses request code 0, which onActivityResult treats as the edit result.
            Intent editIntent = new Intent(getActivity(), AddEditPrayerActivity.class);
            editIntent.putExtra("extra_assignment_id", getContent().getId());
            startActivityForResult(editIntent, 0);
        }

        @Override
        public Assignment getContent(){
            // Null when onCreate matched neither the stream nor the selected item and no content
            // has been set since.
            return prayerAssignment;
        }

        @Override
        protected ContentType getType() {
            return ContentType.PRAYER;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle arguments = getArguments();
            if (arguments != null) {
                assignmentId = arguments.getLong("extra_assignment_id");
                locationId = arguments.getInt("extra_location_id");
                // The model name maps to the location type used to find the share location.
                locationType = LocationType.fromName(arguments.getString("extra_model_name"));
                ContentType contentType = ContentType.fromString(arguments.getString("extra_content_type"));
                ShareLocation shareLocation = BaseApplication.getCurrentAccount().findShareLocation(locationType, locationId);
                if (shareLocation != null && shareLocation.getStream() != null) {
                    prayerAssignment = (PrayerAssignment) shareLocation.getStream().findAssignment(contentType, assignmentId);
                }

                // Falls back to the application's selected item, but only if it is a
                // PrayerAssignment with the same id.
                if (prayerAssignment == null){
                    // try with what was selected
                    Assignment selectedItem = BaseApplication.getSelectedItem();
                    if (selectedItem != null
                            && selectedItem instanceof PrayerAssignment
                            && selectedItem.getId() == assignmentId) {
                        prayerAssignment = (PrayerAssignment) selectedItem;
                    }
                }
            } else {
                // Without arguments there is no id to load, so the screen reports the failure and
                // closes its host activity.
                Logger.getInstance().debug(tag, "Problem with assignment ID");
                showLoadFailure();
                if (getActivity() != null && getActivity() instanceof BaseDetailActivity) {
                    getActivity().finish();
                }
            }

        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView is kept so onResume and onActivityResult can reload into the same view.
            rootView = createView(inflater, container,getType(),getContentAssignmentId());
            return rootView;
        }

        @Override
        protected void setupTypedContent(Assignment content) {
            // Keeps the content supplied by the base class as the assignment that the prayer views
            // and tasks read.
            prayerAssignment = (PrayerAssignment)content;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Tracked before the reload, so the event carries whatever assignment is held at this
            // point, which can be null.
            TableAnalytics.trackEvent(prayerAssignment, "View", "Detail", null);

            // Reloads on every resume, so coming back to the screen refreshes the content.
            loadContent(rootView,getType(),getContentAssignmentId(),locationType,locationId);
        }

        @Override
        public void onStop(){
            super.onStop();
            // Cancelling on stop keeps late callbacks from acting after the screen is left; the
            // null checks cover a stop that happens before a task exists.
            if (peoplePrayingTask != null) peoplePrayingTask.cancel(true);
            if (prayNowTask != null) prayNowTask.cancel(true);
        }

        @Override
        protected long getContentAssignmentId(){
            return assignmentId;
        }

        /**
         * Only VISIBLE is handled; any other value does nothing.
         */
        public void setVisibility(int visibility) {
            if (visibility == View.VISIBLE) {
                if (isOwner == false) {
                    prayButton.setVisibility(visibility);
                }
                prayerCountView.setVisibility(visibility);
                peoplePrayingLabel.setVisibility(visibility);

                // Create list of animations and play together
                ArrayList<Animator> animationList = new ArrayList<Animator>();

                // Both fades last 300ms and run together.
                ObjectAnimator alphaAnimation1 = ObjectAnimator.ofFloat(prayerCountView, View.ALPHA, 0f, 1f);
                alphaAnimation1.setDuration(300);
                animationList.add(alphaAnimation1);
                ObjectAnimator alphaAnimation2 = ObjectAnimator.ofFloat(peoplePrayingLabel, View.ALPHA, 0f, 1f);
                alphaAnimation2.setDuration(300);
                animationList.add(alphaAnimation2);

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(animationList.toArray(new Animator[animationList.size()]));
                // The button cannot be clicked while the fade runs and becomes clickable when it
                // ends; for owners it stays invisible either way.
                animationSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        prayButton.setClickable(true);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        prayButton.setClickable(false);
                    }
                });

                animationSet.start();
            }
        }
    }
}
