/*
 * Turns assignments, which a subclass supplies through getAssignment, into feed cards for a
 * StreamListView in condensed, medium or expanded form, chosen by viewType. getView recycles or
 * inflates a layout per content type and fills a view holder through findCardViews. It then resets
 * any state left on a recycled row and calls bindAssignment for the text and click actions that
 * all cards share. For medium and expanded cards it also runs cardApplyLayout for the content
 * image, font sizing and the detail button. Clicks either run background tasks here (pray, mark
 * claimed or done, commit to or rescind a serve need) or go to the OnFeedActionTakenListener with
 * an integer code. Card sizes stay zero until setItemSizes runs, usually through bindTo, and
 * maxLinesCache is shared by all rows.
 */
package org.mivaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BaseFeedActivity;
import org.mivaro.activity.JustVisitingActivity;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.activity.WebActivity;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.Person;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.ServeSignUp;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.holder.FullBaseItemViewHolder;
import org.mivaro.holder.LessonViewHolder;
import org.mivaro.holder.PrayerViewHolder;
import org.mivaro.holder.ServeViewHolder;
import org.mivaro.holder.SharedItemViewHolder;
import org.mivaro.holder.TopicViewHolder;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.DeleteCommitmentTask;
import org.mivaro.task.PrayNowTask;
import org.mivaro.task.ServeSignUpTask;
import org.mivaro.task.UpdateServeAvailabilityTask;
import org.mivaro.task.UpdateSharedItemAvailabilityTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.DateUtils;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.MarkdownUtils;
import org.mivaro.utils.TableAnalytics;
import org.mivaro.widget.StreamListView;
import org.mivaro.widget.TextViewNoScroll;

/**
 * Subclasses supply only getAssignment. A null result turns that row into a plain placeholder view
 * with its own view type slot.
 */
public abstract class StreamAdapter extends BaseAdapter {

    /**
     * Card width in pixels, set by setItemSizes. It sizes the background and content images and
     * feeds the text-width estimate in cardApplyLayout.
     */
    private int itemWidth;

    /**
     * Condensed card height. getView gives it to every row first, and the MEDIUM and EXPANDED
     * branches then replace it.
     */
    private int itemHeight;

    /**
     * Row height that MEDIUM cards get after cardApplyLayout has run.
     */
    private int mediumHeight;

    /**
     * Row height for EXPANDED cards. It also holds the list height that bindTo last applied, which
     * its layout listener compares against to detect a size change.
     */
    private int expandedHeight;

    /**
     * Created from the context passed to the constructor, before that is swapped for the
     * application context, so rows inflate against the caller's context.
     */
    private LayoutInflater inflater;

    /**
     * Application context, so the adapter holds no activity. Starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK, which the avatar click sets.
     */
    Context context;

    /**
     * Current card size. It is null until setViewType or bindTo runs, and in that state none of
     * the CONDENSED, MEDIUM or EXPANDED checks match.
     */
    StreamListView.ViewType viewType;

    /**
     * When this is null, every click handler set in bindAssignment does nothing, including the
     * in-place prayer and status tasks.
     */
    OnFeedActionTakenListener listener;

    /**
     * Keys come from makeLineKey. Values are the line caps measured on the first expanded text
     * card of a given type and line height, reused by later cards with the same key.
     */
    HashMap<String, Integer> maxLinesCache = new HashMap<String, Integer>();

    /**
     * The viewer, used to find their serve sign-up and to choose the pending lesson label. It may
     * be null, and every use shown here checks for that.
     */
    Person person;

    /**
     * One slot per ContentType value plus one more, the last, for rows whose assignment is null.
     */
    public static final int viewTypeCount = ContentType.values().length + 1;

    /*
     * Keeps the inflater, the application context and the person
     */
    public StreamAdapter(Context context, Person person) {
        // Must run before the next line replaces the context field.
        inflater = LayoutInflater.from(context);
        this.context = context.getApplicationContext();
        this.person = person;
    }

    /**
     * Receives an assignment and an integer code. The codes sent from this adapter run from 0 to
     * 8. Codes 6 and 7 always come with a null assignment and bracket a serve sign-up or removal
     * task.
     */
    public static interface OnFeedActionTakenListener {
        public void onFeedAction(Assignment assignment, int position);
    }

    /**
     * May return null. getItemViewType and getView then treat the row as an empty placeholder.
     */
    public abstract Assignment getAssignment(final int position);

    /*
     * Sets the width and heights of the different card states
     */
    public final void setItemSizes(int width, int condensedHeight, int mediumHeight, int expandedHeight) {
        // Plain assignment that redraws nothing. bindTo calls notifyDataSetChanged right after it.
        itemWidth = width;
        itemHeight = condensedHeight;
        this.mediumHeight = mediumHeight;
        this.expandedHeight = expandedHeight;
    }

    /*
     * Loads the background images of the visible rows of the ListView
     */
    public final void loadBackgroundImages(ListView listView) {
        // Header views take the first list positions, so their count is subtracted to turn list
        // positions into adapter positions.
        int headerViewsCount = listView.getHeaderViewsCount();

        int firstVisibleItem = listView.getFirstVisiblePosition();
        // Holds the last visible position, so the loop covers children 0 through last minus first,
        // inclusive. For example, first 3 and last 6 visit four children.
        int visibleItemCount = listView.getLastVisiblePosition();

        for (int i = 0; i <= visibleItemCount - firstVisibleItem; i++) {
            View childView = listView.getChildAt(i);

            // getChildAt returns null past the last child. A view with no tag has no holder to
            // load an image into.
            if (childView != null && childView.getTag() != null) {
                FullBaseItemViewHolder holder = (FullBaseItemViewHolder) childView.getTag();

                // Child i sits at list position first + i. For example, with one header, first 4
                // and i 2 give adapter position 5.
                Assignment assignment = getAssignment(firstVisibleItem + i - headerViewsCount);

                if (assignment != null) {

                    // Only the full background URL is loaded here. getView instead prefers the
                    // low-resolution pair and falls back to a bundled resource.
                    if (assignment.getBackgroundImageUrl() != null &&
                            !assignment.getBackgroundImageUrl().isEmpty()) {

                            ImageLoader.Options options = new ImageLoader.Options(true, true, false, null);
                            BaseApplication.getImageLoader().displayWithOptions(
                                    assignment.getBackgroundImageUrl(),
                                    holder.getBackgroundImageView(),
                                    options);
                    }
                }
            }
        }
    }

    @Override
    public Object getItem(int i) {
        // May return null, following getAssignment.
        return getAssignment(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than assignments.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Assignment assignment = getAssignment(position);
        // For example, with five ContentType values viewTypeCount is 6. A PRAYER row gets PRAYER's
        // ordinal and a null row gets 5, so the list only hands placeholder views back to
        // placeholder rows.
        return assignment == null ? viewTypeCount - 1 : assignment.getType().ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Assignment assignment = getAssignment(position);

        // A row with no assignment takes the extra view type slot and shows an empty view.
        if (assignment == null) {
            // A recycled placeholder is returned as it is. It carries no tag, which is why this
            // check must come before any getTag cast below.
            return convertView != null ? convertView : new View(viewGroup.getContext());
        }

        if (convertView != null) {
            // Views of a content type always carry a holder tag, because getItemViewType keeps the
            // untagged placeholders in a separate slot.
            FullBaseItemViewHolder holder = (FullBaseItemViewHolder) convertView.getTag();

            // Reuse the view if it already shows this assignment
            if (holder.getViewType() == viewType &&
                holder.getAssignmentId() == assignment.getId() &&
                holder.getContentType() == assignment.getType()) {

                // Fast path: text, labels and click actions are refreshed, but sizes, layout
                // margins and the background image stay as they were. The holder's view type is
                // recorded only in findCardViews, so a view built under another view type always
                // takes the full path below.
                bindAssignment(holder, assignment);

                switch (assignment.getType()) {
                    case SHARED_ITEM:
                        bindSharedItem((SharedItemViewHolder) holder, assignment);
                        // A claimed shared item keeps the small content size here, matching what
                        // cardApplyLayout leaves for claimed items on the full path.
                        if (((SharedItemAssignment) assignment).getItIsFinished()) {
                            holder.getContentTextView().setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.main_feed_small));
                        }
                        break;
                    case SERVE:
                        bindServe((ServeViewHolder) holder, assignment);
                        break;
                }

                return convertView;
            }
        }

        // If we have no re-cycable view, create one
        if (convertView == null || ((FullBaseItemViewHolder) convertView.getTag()).getContentType() != assignment.getType()) {
            // A new row is inflated when nothing was recycled or the recycled row was built for
            // another content type. Each case calls findCardViews for the shared views, then looks
            // up its own layout's extra views.
            FullBaseItemViewHolder holder;

            switch (assignment.getType()) {
                case LESSON:
                    holder = new LessonViewHolder();
                    convertView = inflater.inflate(R.layout.row_main_feed_lesson, viewGroup, false);
                    findCardViews(holder, convertView);
                    LessonViewHolder lessonViewHolder = (LessonViewHolder) holder;

                    // These are the watch and listen buttons, series info and live marker that
                    // bindAssignment shows or hides for lessons.
                    lessonViewHolder.setLessonButtonsWrapper(convertView.findViewById(R.id.lesson_buttons_wrapper));
                    lessonViewHolder.setLessonButtonWatch((Button) convertView.findViewById(R.id.lesson_watch));
                    lessonViewHolder.setLessonButtonListen((Button) convertView.findViewById(R.id.lesson_listen));
                    lessonViewHolder.setLessonSeriesInfo(convertView.findViewById(R.id.lesson_series_info));
                    lessonViewHolder.setLessonSeriesTitle((TextView) convertView.findViewById(R.id.lesson_series_title));
                    lessonViewHolder.setLessonSpeaker((TextView) convertView.findViewById(R.id.lesson_speaker));
                    lessonViewHolder.setLessonLiveNow(convertView.findViewById(R.id.lesson_live_now));
                    break;
                case PRAYER:
                    holder = new PrayerViewHolder();
                    convertView = inflater.inflate(R.layout.row_main_feed_prayer, viewGroup, false);
                    findCardViews(holder, convertView);
                    // Nothing else to do for a prayer request
                    break;
                case SHARED_ITEM:
                    holder = new SharedItemViewHolder();
                    convertView = inflater.inflate(R.layout.row_main_feed_shared_item, viewGroup, false);
                    findCardViews(holder, convertView);
                    SharedItemViewHolder sharedItemViewHolder = (SharedItemViewHolder) holder;

                    // Shared item rows read the same committed and needed count ids as serve rows.
                    sharedItemViewHolder.setPeopleCommittedCount((TextView) convertView.findViewById(R.id.serve_detail_people_committed_count));
                    sharedItemViewHolder.setPeopleNeededCount((TextView) convertView.findViewById(R.id.serve_detail_people_needed_count));
                    break;
                case SERVE:
                    holder = new ServeViewHolder();
                    convertView = inflater.inflate(R.layout.row_main_feed_serve, viewGroup, false);
                    findCardViews(holder, convertView);
                    ServeViewHolder serveViewHolder = (ServeViewHolder) holder;
                    // Serve rows also keep the description and the details block. bindServe shows
                    // them only in EXPANDED.
                    serveViewHolder.setPeopleCommittedCount((TextView) convertView.findViewById(R.id.serve_detail_people_committed_count));
                    serveViewHolder.setPeopleNeededCount((TextView) convertView.findViewById(R.id.serve_detail_people_needed_count));
                    serveViewHolder.setNeedDescription((TextView) convertView.findViewById(R.id.serve_detail_description));
                    serveViewHolder.setServeDetails(convertView.findViewById(R.id.serve_details));
                    break;
                case TOPIC:
                    holder = new TopicViewHolder();
                    convertView = inflater.inflate(R.layout.row_main_feed_topic, viewGroup, false);
                    findCardViews(holder, convertView);
                    // Just the base card views for a Topic
                    break;
                default:
                    holder = new FullBaseItemViewHolder();
                    // Content types without their own case use the shared layout and only the
                    // common views.
                    convertView = inflater.inflate(R.layout.row_main_feed_shared, viewGroup, false);
                    findCardViews(holder, convertView);
                    // Just the base card views by default
                    break;
            }

            if (convertView != null) {
                // The tag must be set here, because every later step reads the holder back from
                // the view.
                convertView.setTag(holder);
            }
        }
        // From here on the row is fully reset and rebound, whether it was just inflated or
        // recycled with the same content type.
        FullBaseItemViewHolder holder = (FullBaseItemViewHolder) convertView.getTag();
        // Stored so that the fast path above recognises this assignment the next time the row is
        // recycled.
        holder.setAssignmentId(assignment.getId());

        TextView titleTextView = holder.getTitleTextView();

        // cardApplyLayout scales up the title and EXPANDED lets it wrap. Resetting to the
        // condensed defaults here stops a recycled row from carrying those changes into another
        // card.
        titleTextView.setScaleX(1.0f);
        titleTextView.setScaleY(1.0f);
        titleTextView.setSingleLine(true);
        titleTextView.setMaxLines(1);
        titleTextView.setAllCaps(true);

        ImageView contentImageView = holder.getContentImageView();
        TextView contentTextView = holder.getContentTextView();
        View contentTextWrapper = holder.getContentTextWrapper();

        // Content image and text start hidden. Only cardApplyLayout shows them again, so condensed
        // cards keep them hidden.
        if (contentImageView != null) {
            contentImageView.setVisibility(View.GONE);
            contentImageView.setImageDrawable(null);
        }
        if (contentTextWrapper != null) {
            contentTextWrapper.setVisibility(View.GONE);
        }
        if (contentTextView != null) {
            contentTextView.setText("");
        }

        // Hidden during rebinding and made visible again below, once its size has been set.
        holder.getBackgroundImageView().setVisibility(View.GONE);

        // Binds title, author, summary and the detail button's action before the layout passes
        // below, so bindSharedItem, bindServe and cardApplyLayout can override labels afterwards.
        bindAssignment(holder, assignment);

        AbsListView.LayoutParams itemViewParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // A newly inflated row has no AbsListView params until the list lays it out, so default
        // ones are created.
        if (itemViewParams == null) {
            itemViewParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        }

        // Every card starts at the condensed height. The MEDIUM and EXPANDED branches overwrite it
        // further down.
        itemViewParams.height = itemHeight;
        convertView.setLayoutParams(itemViewParams);

        // Put the detail button back in its default state
        holder.getDetailButtonWrapper().setVisibility(View.GONE);

        // These margins get changed in cardApplyLayout
        RelativeLayout.LayoutParams authorWrapperParams = (RelativeLayout.LayoutParams) holder.getAuthorWrapper().getLayoutParams();
        // Zero is the condensed position. Without this reset, a recycled medium or expanded row
        // would keep the raised author row.
        if (authorWrapperParams != null) {
            authorWrapperParams.setMargins(0, 0, 0, 0);
        }

        // Older versions get the darker background; its padding is saved and restored
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setBackgroundResource can replace a view's padding with the drawable's own padding.
            // That is why the four values are read before the call and written back after it.
            View relative = convertView.findViewById(R.id.row_main_feed_wrapper);
            int[] defaultPadding = {
                relative.getPaddingLeft(),
                relative.getPaddingTop(),
                relative.getPaddingRight(),
                relative.getPaddingBottom() };
            relative.setBackgroundResource(R.drawable.main_feed_item_background_darker);
            relative.setPadding(
                defaultPadding[0],
                defaultPadding[1],
                defaultPadding[2],
                defaultPadding[3]);
        }

        // Shared items and serve needs set strike-through, icons and the detail button label from
        // their finished state and from whether the viewer created them.
        switch (assignment.getType()) {
            case SHARED_ITEM:
                bindSharedItem((SharedItemViewHolder) holder, assignment);
                break;
            case SERVE:
                bindServe((ServeViewHolder) holder, assignment);
                break;
        }

        // MEDIUM and EXPANDED both run cardApplyLayout and then swap the condensed height for
        // their own.
        if (viewType == StreamListView.ViewType.MEDIUM) {
            cardApplyLayout(convertView, assignment);

            // The params were set a few steps above, so the null branch is only a guard.
            AbsListView.LayoutParams mediumParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (mediumParams == null) {
                mediumParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            }
            mediumParams.height = mediumHeight;
            convertView.setLayoutParams(mediumParams);

        } else if (viewType == StreamListView.ViewType.EXPANDED) {
            cardApplyLayout(convertView, assignment);
            TextView textView = ((FullBaseItemViewHolder) convertView.getTag()).getTitleTextView();
            // This lets the title wrap to two lines, undoing the single line that cardApplyLayout
            // has just set.
            textView.setSingleLine(false);
            textView.setMaxLines(2);
            textView.setAllCaps(true);

            AbsListView.LayoutParams expandedParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (expandedParams == null) {
                expandedParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            }
            expandedParams.height = expandedHeight;
            convertView.setLayoutParams(expandedParams);
        }

        // Load any background image we might have
        ImageView backgroundImageView = ((FullBaseItemViewHolder) convertView.getTag()).getBackgroundImageView();
        // Kept hidden while the height is worked out, then shown again before the load starts.
        backgroundImageView.setVisibility(View.GONE);

        // Fail over to measured view height if no fixed height is specified
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        int viewHeight;
        // The params were set above, so this normally reads the height just chosen, for example
        // mediumHeight for a MEDIUM card.
        if (layoutParams != null) {
            viewHeight = layoutParams.height;
        } else {
            convertView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            viewHeight = convertView.getMeasuredHeight();
        }

        // The width comes from setItemSizes rather than from the view, which may not be laid out
        // yet.
        int viewWidth = itemWidth;

        backgroundImageView.setVisibility(View.VISIBLE);
        String lowResUrl = null;
        String highResUrl = null;

        boolean backgroundImageIsDefault = true;
        // backgroundImageIsDefault stays true only when there is neither a low-resolution image
        // nor a non-empty background URL.
        if (assignment.getLowResolutionBackgroundImage() != null) {
            lowResUrl = assignment.getLowResolutionBackgroundImage();
            highResUrl = assignment.getBackgroundImageFallbackUrl();
            backgroundImageIsDefault = false;
        } else {
            if (assignment.getBackgroundImageUrl() != null &&
                !assignment.getBackgroundImageUrl().isEmpty()) {
                backgroundImageIsDefault = false;
            }
        }

        RelativeLayout.LayoutParams backgroundImageParams = (RelativeLayout.LayoutParams) backgroundImageView.getLayoutParams();
        if (backgroundImageParams != null) {
            // The image view is sized to the whole card so the picture covers it.
            backgroundImageParams.height = viewHeight;
            backgroundImageParams.width = viewWidth;
            backgroundImageView.setLayoutParams(backgroundImageParams);
        }

        // Clear out any existing image and load the new one
        backgroundImageView.setImageDrawable(null);

        // Default backgrounds come from the assignment's resource id. An id of zero or below
        // leaves the background empty.
        if (backgroundImageIsDefault) {
            int backgroundImageResource = assignment.getBackgroundImageResourceId();
            if (backgroundImageResource > 0) {

                ImageLoader.Options options = new ImageLoader.Options(true, true, true, null);
                BaseApplication.getImageLoader().displayResource(
                    backgroundImageResource,
                    backgroundImageView,
                    options);
            }
        } else {
            ImageLoader.Options options = new ImageLoader.Options(true, true, true, null);
            BaseApplication.getImageLoader().displayWithFallbackId(
                lowResUrl,
                highResUrl,
                backgroundImageView,
                options,
                0);
        }

        return convertView;
    }

    /**
     * Binds what every card type shares, then the per-type lesson, prayer and serve views, then
     * the avatar. Both getView paths call it, so it resets anything it might have changed on an
     * earlier bind, such as the enabled state of the button and the name's click listener.
     */
    private void bindAssignment(
        final FullBaseItemViewHolder holder,
        final Assignment assignment) {
        holder.getTitleTextView().setText(assignment.getTitle().trim());

        // getCreatedDate is multiplied by 1000, so it is treated as seconds. For example, 90
        // becomes 90000 ms for the Date.
        String timeAgo = String.format(
            BaseApplication.getAppContext().getResources().getString(R.string.main_feed_time),
            DateUtils.formatDate(new Date(assignment.getCreatedDate() * 1000L)));

        holder.getTimestampTextView().setText(timeAgo);

        holder.getFullNameTextView().setText(assignment.getAuthorName());
        // Only condensed lesson cards set a name click listener further down. Clearing it here
        // stops a recycled row from keeping one.
        holder.getFullNameTextView().setOnClickListener(null);

        holder.getActionCountTextView().setText(assignment.getSummaryText(context.getResources()).trim());

        final Button button = holder.getDetailButton();
        // Prayer taps disable the button. Re-enabling it here is what restores it when the row is
        // bound again.
        button.setEnabled(true);

        // Captured so the prayer callback can update the count text after the task succeeds.
        final TextView actionCountTextView = holder.getActionCountTextView();

        // The detail button's action depends on the content type
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener the tap does nothing, not even the prayer or status tasks that
                // never call the listener.
                if (listener != null) {
                    switch (assignment.getType()) {
                        case PRAYER:
                            final PrayerAssignment prayerAssignment = (PrayerAssignment) assignment;
                            TableAnalytics.trackEvent(prayerAssignment, "Feed", "Pray Now", null);

                            // Disabled so a second tap cannot start another task. Only the error
                            // path turns it back on, so after success it stays off until the row
                            // is rebound.
                            button.setEnabled(false);
                            PrayNowTask task = new PrayNowTask(BaseApplication.getCurrentShareLocation(), prayerAssignment);
                            task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                                @Override
                                public void onTaskComplete(Object o) {
                                    button.setText(prayerAssignment.isPraise()
                                                   ? BaseApplication.getAppContext().getResources().getString(R.string.praised)
                                                   : BaseApplication.getAppContext().getResources().getString(R.string.prayed));

                                    // The count is raised locally rather than reloaded, and the
                                    // summary text is rebuilt from it. For example, 2 prayers
                                    // become 3.
                                    prayerAssignment.incrementPrayerCount();
                                    actionCountTextView.setText(prayerAssignment.getSummaryText(context.getResources()));
                                }
                            });
                            task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                @Override
                                public void onError(Object o, Exception e) {
                                    button.setEnabled(true);
                                    Toast.makeText(BaseApplication.getAppContext(), R.string.server_could_not_be_reached, Toast.LENGTH_SHORT).show();
                                }
                            });
                            task.execute();
                            break;
                        case SHARED_ITEM:
                            SharedItemAssignment sharedItemAssignment = (SharedItemAssignment) assignment;

                            // The viewer counts as the creator only when an account with a member
                            // exists and that member's id equals the creator id. Everyone else
                            // goes to the else branch below.
                            if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null &&
                                BaseApplication.getCurrentAccount().getMember().getId() == assignment.getCreatorId()) {
                                // Only the creator can mark the item claimed or available
                                sharedItemAssignment.setItIsFinished(!sharedItemAssignment.getItIsFinished());
                                // The flag is flipped locally before the request, and the task is
                                // sent the new value. For example, an open item becomes finished
                                // and the task receives true.
                                final boolean justFinished = ((SharedItemAssignment) assignment).getItIsFinished();
                                TableAnalytics.trackEvent(assignment, "Feed", justFinished ? "Mark as Claimed" : "Mark as Available", null);
                                UpdateSharedItemAvailabilityTask updateSharedItemAvailabilityTask =
                                    new UpdateSharedItemAvailabilityTask(
                                        BaseApplication.getCurrentAccount(),
                                        assignment.getContentId(),
                                        justFinished);

                                updateSharedItemAvailabilityTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskComplete(Object success) {
                                        // The result is read as a Boolean. False shows no message
                                        // and leaves the card unbound.
                                        if ((Boolean) success) {
                                            // Rebinding updates the strike-through, checkmark and
                                            // button label for the new state.
                                            bindSharedItem((SharedItemViewHolder) holder, assignment);
                                            if (!justFinished) {
                                                Toast.makeText(BaseApplication.getAppContext(), R.string.shared_item_marked_available, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(BaseApplication.getAppContext(), R.string.shared_item_marked_claimed, Toast.LENGTH_SHORT).show();
                                                holder.getContentTextView().setTextSize(
                                                    TypedValue.COMPLEX_UNIT_PX,
                                                    context.getResources().getDimension(R.dimen.main_feed_small));
                                            }
                                        }
                                    }
                                });
                                updateSharedItemAvailabilityTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                    @Override
                                    public void onError(Object o, Exception e) {
                                        Toast.makeText(BaseApplication.getAppContext(), R.string.server_could_not_be_reached, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                updateSharedItemAvailabilityTask.execute();
                            } else {
                                // Non-creators send code 5 for an open item and code 0 for a
                                // claimed one.
                                if (!sharedItemAssignment.getItIsFinished()) {
                                    listener.onFeedAction(assignment, 5);
                                } else {
                                    // Launch the detail view
                                    listener.onFeedAction(assignment, 0);
                                }
                            }
                            break;
                        case SERVE:
                            final ServeAssignment serveAssignment = (ServeAssignment) assignment;

                            if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null &&
                                BaseApplication.getCurrentAccount().getMember().getId() == assignment.getCreatorId()) {

                                // Only the creator can mark the need done or open
                                serveAssignment.setItIsFinished(!serveAssignment.getItIsFinished());
                                // Same pattern as shared items: flip locally, report the new
                                // value, and rebind on a true result.
                                final boolean justFinished = serveAssignment.getItIsFinished();

                                TableAnalytics.trackEvent(assignment, "Feed", justFinished ? "Mark as Done" : "Mark as Open", null);
                                UpdateServeAvailabilityTask updateServeAvailabilityTask =
                                    new UpdateServeAvailabilityTask(
                                        BaseApplication.getCurrentAccount(),
                                        assignment.getContentId(),
                                        justFinished);

                                updateServeAvailabilityTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskComplete(Object success) {
                                        if ((Boolean) success) {
                                            bindServe((ServeViewHolder) holder, assignment);
                                            if (!justFinished) {
                                                Toast.makeText(BaseApplication.getAppContext(), R.string.serve_marked_open, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(BaseApplication.getAppContext(), R.string.serve_marked_done, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                                updateServeAvailabilityTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                                    @Override
                                    public void onError(Object o, Exception e) {
                                        Toast.makeText(BaseApplication.getAppContext(), R.string.server_could_not_be_reached, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                updateServeAvailabilityTask.execute();
                            } else {
                                // Order matters here. A viewer already signed up to an open need
                                // rescinds first, so a need without tasks is never joined twice.
                                // An open need without tasks is joined directly. Finished needs
                                // and needs with tasks go to the listener with code 0. bindServe
                                // picks its button labels in the same order.
                                if (!serveAssignment.getItIsFinished() && person != null && serveAssignment.hasSignUp(person.getId())) {
                                    rescindCommitment(serveAssignment, button, ((ServeViewHolder) holder).getPeopleCommittedCount());
                                } else if (!serveAssignment.getItIsFinished() && serveAssignment.getTasks().size() == 0) {
                                    commitNow(serveAssignment, button, ((ServeViewHolder) holder).getPeopleCommittedCount());
                                } else {
                                    listener.onFeedAction(serveAssignment, 0);
                                }
                            }
                            break;
                        case TOPIC:
                            // Topics send code 3. Every other type reaching the default sends code
                            // 0.
                            listener.onFeedAction(assignment, 3);
                            break;
                        default:
                            listener.onFeedAction(assignment, 0);
                            break;
                    }
                }
            }
        });

        // Shown by default. A live lesson in CONDENSED hides it again below.
        holder.getAuthorWrapper().setVisibility(View.VISIBLE);

        switch (assignment.getType()) {
            case LESSON:
                LessonViewHolder lessonViewHolder = (LessonViewHolder) holder;
                LessonAssignment lessonAssignment = (LessonAssignment) assignment;

                // For lessons, the speaker replaces the author name that was set above.
                holder.getFullNameTextView().setText(lessonAssignment.getSpeaker());

                // Pending lessons show only the detail button. Its new listener sends code 8 and
                // replaces the generic action set above.
                if (lessonAssignment.isPending()) {
                    lessonViewHolder.getDetailButton().setVisibility(View.VISIBLE);
                    lessonViewHolder.getDetailButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFeedAction(assignment, 8);
                            }
                        }
                    });
                    // With no person, or an inactive one, the button reads view details. Otherwise
                    // its label is left unchanged.
                    if (person == null || !person.isActive()) {
                        lessonViewHolder.getDetailButton().setText(R.string.view_details);
                    }
                    lessonViewHolder.getLessonButtonsWrapper().setVisibility(View.GONE);
                    lessonViewHolder.getLessonLiveNow().setVisibility(View.GONE);
                } else {
                    boolean hasVideo;
                    boolean hasAudio;
                    // Live media takes precedence over archives, and archives count only when
                    // neither stream is live. For example, live audio with archived video gives
                    // audio only, so only listen shows.
                    if (!lessonAssignment.isVideoLive() && !lessonAssignment.isAudioLive()) {
                        hasVideo = lessonAssignment.hasArchiveVideo();
                        hasAudio = lessonAssignment.hasArchiveAudio();
                    } else {
                        hasVideo = lessonAssignment.isVideoLive();
                        hasAudio = lessonAssignment.isAudioLive();
                    }

                    lessonViewHolder.getDetailButton().setVisibility(View.GONE);
                    lessonViewHolder.getLessonButtonsWrapper().setVisibility(View.VISIBLE);
                    if (hasVideo && !hasAudio) {
                        // Only show the watch button
                        lessonViewHolder.getLessonButtonListen().setVisibility(View.GONE);
                        lessonViewHolder.getLessonButtonWatch().setVisibility(View.VISIBLE);
                    } else if (!hasVideo && hasAudio) {
                        // Only show the listen button
                        lessonViewHolder.getLessonButtonWatch().setVisibility(View.GONE);
                        lessonViewHolder.getLessonButtonListen().setVisibility(View.VISIBLE);
                    } else {
                        // Both available, or neither: both buttons are shown.
                        lessonViewHolder.getLessonButtonListen().setVisibility(View.VISIBLE);
                        lessonViewHolder.getLessonButtonWatch().setVisibility(View.VISIBLE);
                    }
                    // Watch sends code 1 and listen sends code 2, each with the lesson.
                    lessonViewHolder.getLessonButtonWatch().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener != null) {
                                LessonAssignment lessonAssignment = (LessonAssignment) assignment;

                                listener.onFeedAction(lessonAssignment, 1);
                            }
                        }
                    });
                    lessonViewHolder.getLessonButtonListen().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener != null) {
                                LessonAssignment lessonAssignment = (LessonAssignment) assignment;

                                listener.onFeedAction(lessonAssignment, 2);
                            }
                        }
                    });

                    lessonViewHolder.getAuthorWrapper().setVisibility(View.VISIBLE);

                    // In CONDENSED a live lesson gives up its author row to make room for the live
                    // marker.
                    if (lessonAssignment.isLive()) {
                        lessonViewHolder.getLessonLiveNow().setVisibility(View.VISIBLE);
                        if (viewType == StreamListView.ViewType.CONDENSED) {
                            lessonViewHolder.getAuthorWrapper().setVisibility(View.GONE);
                        }
                    } else {
                        lessonViewHolder.getLessonLiveNow().setVisibility(View.GONE);
                    }
                }

                lessonViewHolder.getLessonSeriesInfo().setVisibility(View.VISIBLE);
                // Series info sends code 4, as does the condensed speaker name further down.
                lessonViewHolder.getLessonSeriesInfo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFeedAction(assignment, 4);
                        }
                    }
                });

                String speaker = "";
                // A non-empty speaker is shown after the localized by string, joined by a space.
                // An empty speaker leaves the line blank.
                if (!lessonAssignment.getSpeaker().isEmpty()) {

                    speaker = String.format(
                        "%s %s",
                        context.getString(R.string.by),
                        lessonAssignment.getSpeaker());
                }
                lessonViewHolder.getLessonSpeaker().setText(speaker);
                // Series info is hidden when the series title is empty.
                if (!lessonAssignment.getSeriesTitle().isEmpty()) {
                    lessonViewHolder.getLessonSeriesTitle().setText(lessonAssignment.getSeries().getTitle());
                } else {
                    lessonViewHolder.getLessonSeriesInfo().setVisibility(View.GONE);
                }
                break;
            case PRAYER:
                PrayerViewHolder prayerViewHolder = (PrayerViewHolder) holder;

                // The pray now or praise now label is set only while an account exists.
                if (BaseApplication.getCurrentAccount() != null) {
                    if (((PrayerAssignment) assignment).isPraise()) {
                        prayerViewHolder.getDetailButton().setText(R.string.praise_now);
                    } else {
                        prayerViewHolder.getDetailButton().setText(R.string.pray_now);
                    }
                }
                break;
            case SERVE:
                ServeViewHolder serveViewHolder = (ServeViewHolder) holder;

                ServeAssignment serveAssignment = (ServeAssignment) assignment;

                // Committed and needed counts are shown as plain integers.
                serveViewHolder.getPeopleCommittedCount().setText(String.valueOf(serveAssignment.getSignUpCount()));
                serveViewHolder.getPeopleNeededCount().setText(String.valueOf(serveAssignment.getPeopleNeeded()));
                // Line breaks are stripped from the description.
                serveViewHolder.getNeedDescription().setText(serveAssignment.getDescription().replace("\n", ""));

                // The action icon and count are hidden for serve needs. bindServe shows them again
                // only for finished needs in CONDENSED.
                serveViewHolder.getActionImageView().setVisibility(View.GONE);
                serveViewHolder.getActionCountTextView().setVisibility(View.GONE);
                break;
        }

        // Both are made visible on every bind because the lesson case below can hide them.
        holder.getAvatarImageView().setVisibility(View.VISIBLE);
        holder.getFullNameTextView().setVisibility(View.VISIBLE);

        switch (assignment.getType()) {
            case PRAYER:
                // Load avatar image or default if none is provided
                BaseApplication.getImageLoader().displayWithFallback(
                    assignment.getAuthorImage(),
                    holder.getAvatarImageView(),
                    R.drawable.icon_empty_user);

                holder.getActionImageView().setImageResource(R.drawable.icon_prayer);
                break;
            case SHARED_ITEM:
                BaseApplication.getImageLoader().displayWithFallback(
                    assignment.getAuthorImage(),
                    holder.getAvatarImageView(),
                    R.drawable.icon_empty_user);

                holder.getActionImageView().setImageResource(R.drawable.icon_shareditem);
                break;
            case LESSON:
                // Lessons never show an avatar.
                holder.getAvatarImageView().setVisibility(View.GONE);
                // Only the condensed view shows the speaker
                if (viewType == StreamListView.ViewType.CONDENSED) {
                    holder.getFullNameTextView().setVisibility(View.VISIBLE);
                    // The speaker name sends code 4, the same code as tapping the series info.
                    holder.getFullNameTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener != null) {
                                listener.onFeedAction(assignment, 4);
                            }
                        }
                    });
                } else {
                    holder.getFullNameTextView().setVisibility(View.GONE);
                }
                holder.getActionImageView().setImageResource(R.drawable.icon_comment);
                break;
            default:
                // Load avatar image or default if none is provided
                BaseApplication.getImageLoader().displayWithFallback(
                    assignment.getAuthorImage(),
                    holder.getAvatarImageView(),
                    R.drawable.icon_empty_user);

                holder.getActionImageView().setImageResource(R.drawable.icon_comment);
                break;
        }

        // Every card gets this listener, including lessons whose avatar is hidden.
        holder.getAvatarImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A profile opens only for a member id of 1 or more. Zero or negative ids fall
                // back to the assignment detail.
                long memberChurchId = assignment.getAuthorChurchMemberId();
                boolean opened = false;

                Map<String, Object> analyticsProperties = new HashMap<String, Object>();
                analyticsProperties.put("object", "Member");
                analyticsProperties.put("id", memberChurchId);

                // The event is tracked before the id is checked, so it is sent even when only the
                // fallback runs.
                TableAnalytics.trackEvent(null, "Feed", "View Profile", analyticsProperties);

                if (memberChurchId >= 1) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    // The long id is cast to int to fit the bundle key.
                    bundle.putInt("memberId", (int) memberChurchId);
                    intent.putExtras(bundle);
                    // Needed because context is the application context, not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);

                    opened = true;
                }

                // The fallback goes through the hosting view's context, which is a
                // BaseFeedActivity or a JustVisitingActivity.
                if (!opened) {
                    if (v.getContext() instanceof BaseFeedActivity) {
                        ((BaseFeedActivity) v.getContext()).openAssignmentDetail(assignment);
                    } else if (v.getContext() instanceof JustVisitingActivity) {
                        ((JustVisitingActivity) v.getContext()).openAssignmentDetail(assignment);
                    }
                }
            }
        });
    }

    /*
     * Removes the member's commitment to a serve need, then offers to commit again
     */
    private void rescindCommitment(final ServeAssignment serveAssignment, final Button button, final TextView countTextView) {
        // Disables the button and sends code 6 before the task starts. Each of the three callbacks
        // re-enables the button and sends code 7, so the listener sees both codes in that order.
        TableAnalytics.trackEvent(serveAssignment, "Feed", "Rescind Commitment", null);
        button.setEnabled(false);
        listener.onFeedAction(null, 6);

        // Stands in for the member's sign-up so the task can delete it by id
        final ServeSignUp serveSignUp = new ServeSignUp() {
            @Override
            public long getId() {
                // Resolved only when the task reads the id: it is the viewer's sign-up id, or 0
                // when the serve or the sign-up is missing.
                long memberId = StreamAdapter.this.person.getId();
                Long signUpId = serveAssignment.serve != null ? serveAssignment.serve.getSignUpId(memberId) : null;
                return signUpId != null ? signUpId : 0;
            }
        };
        // The task gets a list holding just this one sign-up.
        List<ServeSignUp> serveSignUps = new ArrayList<ServeSignUp>();
        serveSignUps.add(serveSignUp);

        DeleteCommitmentTask deleteCommitmentTask = new DeleteCommitmentTask(
            BaseApplication.getCurrentShareLocation(),
            serveAssignment.getServeId(),
            serveSignUps);
        deleteCommitmentTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                button.setEnabled(true);
                listener.onFeedAction(null, 7);
            }
        });
        deleteCommitmentTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object o) {
                button.setEnabled(true);
                listener.onFeedAction(null, 7);
                // For example, 4 committed becomes 3 and the count view shows 3. The sign-up list
                // is replaced by an empty one.
                serveAssignment.setServeSignUpCount(serveAssignment.getSignUpCount() - 1);
                serveAssignment.setSignUps(new ArrayList<ServeSignUp>());
                countTextView.setText(Integer.toString(serveAssignment.getSignUpCount()));
                // The button then offers the opposite action: commit when the need has no tasks,
                // otherwise view details. The new listener replaces the one from bindAssignment
                // until the row is bound again.
                if (serveAssignment.getTasks().size() == 0) {
                    button.setText(R.string.commit_now);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commitNow(serveAssignment, button, countTextView);
                        }
                    });
                } else {
                    button.setText(R.string.view_details);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onFeedAction(serveAssignment, 0);
                        }
                    });
                }
            }
        });
        deleteCommitmentTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object o, Exception e) {
                button.setEnabled(true);
                listener.onFeedAction(null, 7);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_removing_commitment, Toast.LENGTH_LONG).show();
            }
        });
        deleteCommitmentTask.execute();
    }

    /*
     * Signs the member up for a serve need, then offers to rescind the commitment
     */
    private void commitNow(final ServeAssignment serveAssignment, final Button button, final TextView countTextView) {
        // Mirrors rescindCommitment: code 6 is sent before the task, and code 7 on completion,
        // error or cancel.
        TableAnalytics.trackEvent(serveAssignment, "Feed", "Commit Now", null);
        button.setEnabled(false);
        listener.onFeedAction(null, 6);
        ServeSignUpTask serveSignUpTask = new ServeSignUpTask(
            BaseApplication.getCurrentShareLocation(),
            serveAssignment.getServeId());
        serveSignUpTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object o) {
                // The task result is taken as the new ServeSignUp and becomes the only entry in
                // the sign-up list.
                ServeSignUp serveSignUp = (ServeSignUp) o;
                button.setEnabled(true);
                listener.onFeedAction(null, 7);
                button.setText(R.string.rescind_commitment);
                // For example, 3 committed becomes 4.
                serveAssignment.setServeSignUpCount(serveAssignment.getSignUpCount() + 1);
                List<ServeSignUp> signUps = new ArrayList<ServeSignUp>();
                signUps.add(serveSignUp);
                serveAssignment.setSignUps(signUps);
                countTextView.setText(Integer.toString(serveAssignment.getSignUpCount()));

                // The next tap rescinds the commitment that was just made.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rescindCommitment(serveAssignment, button, countTextView);
                    }
                });
            }
        });
        serveSignUpTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object o, Exception e) {
                button.setEnabled(true);
                listener.onFeedAction(null, 7);
                Toast.makeText(BaseApplication.getAppContext(), R.string.error_assigning_tasks, Toast.LENGTH_SHORT).show();
            }
        });
        serveSignUpTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                button.setEnabled(true);
                listener.onFeedAction(null, 7);
            }
        });
        serveSignUpTask.execute();
    }

    /**
     * Applies a shared item's claimed or open state. It is called from both getView paths, from
     * cardApplyLayout and after a successful status change, so it sets or clears strike-through
     * explicitly every time.
     */
    private void bindSharedItem(SharedItemViewHolder sharedItemViewHolder, Assignment assignment) {
        SharedItemAssignment sharedItemAssignment = (SharedItemAssignment) assignment;
        boolean finished = sharedItemAssignment.getItIsFinished();

        // In CONDENSED only a claimed item changes its icon, label and button. An open item only
        // loses the strike-through.
        if (viewType == StreamListView.ViewType.CONDENSED) {
            if (finished) {
                // ORing adds strike-through and ANDing with the complement removes it, leaving the
                // other paint flags untouched.
                sharedItemViewHolder.getTitleTextView().setPaintFlags(
                    sharedItemViewHolder.getTitleTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                sharedItemViewHolder.getActionImageView().setImageResource(R.drawable.icon_checkmark);
                sharedItemViewHolder.getActionCountTextView().setText(R.string.shared_item_claimed);
                sharedItemViewHolder.getActionCountTextView().setGravity(Gravity.CENTER);

                sharedItemViewHolder.getDetailButton().setText(R.string.view_details);

            } else {
                sharedItemViewHolder.getTitleTextView().setPaintFlags(
                    sharedItemViewHolder.getTitleTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            if (finished) {
                sharedItemViewHolder.getTitleTextView().setPaintFlags(
                    sharedItemViewHolder.getTitleTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // The action count text is set twice in this branch, and the summary set a few
                // steps below is what remains.
                sharedItemViewHolder.getContentTextView().setText(R.string.shared_item_claimed);
                sharedItemViewHolder.getActionCountTextView().setText(R.string.shared_item_claimed);

                sharedItemViewHolder.getActionImageView().setImageResource(R.drawable.icon_shareditem);
                sharedItemViewHolder.getActionCountTextView().setText(assignment.getSummaryText(context.getResources()));

                // On medium and expanded cards the checkmark inside the content text wrapper marks
                // a claimed item.
                sharedItemViewHolder
                    .getContentTextWrapper()
                    .findViewById(R.id.checkmark)
                    .setVisibility(View.VISIBLE);

                // The creator sees the reverse action as the label. These labels pair with the
                // click branches in bindAssignment.
                if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null &&
                    BaseApplication.getCurrentAccount().getMember().getId() == sharedItemAssignment.getCreatorId()) {
                    sharedItemViewHolder.getDetailButton().setText(R.string.mark_as_available);
                } else {
                    sharedItemViewHolder.getDetailButton().setText(R.string.view_details);
                }
            } else {
                sharedItemViewHolder.getTitleTextView().setPaintFlags(
                    sharedItemViewHolder.getTitleTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // Open items show their content as markdown.
                MarkdownUtils.setMarkdownText(sharedItemViewHolder.getContentTextView(), assignment.getContentText(), context, null);

                sharedItemViewHolder
                    .getContentTextWrapper()
                    .findViewById(R.id.checkmark)
                    .setVisibility(View.GONE);

                if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null &&
                    BaseApplication.getCurrentAccount().getMember().getId() == sharedItemAssignment.getCreatorId()) {
                    sharedItemViewHolder.getDetailButton().setText(R.string.mark_as_claimed);
                } else {
                    sharedItemViewHolder.getDetailButton().setText(R.string.send_note);
                }
            }
        }
    }

    /**
     * Applies a serve need's finished or open state. In EXPANDED it also caps the description to
     * the lines that fit the space it is given.
     */
    private void bindServe(ServeViewHolder serveViewHolder, Assignment assignment) {
        ServeAssignment serveAssignment = (ServeAssignment) assignment;
        boolean finished = serveAssignment.getItIsFinished();

        if (viewType == StreamListView.ViewType.EXPANDED) {
            final TextView descTextView = serveViewHolder.getNeedDescription();
            descTextView.setVisibility(View.VISIBLE);
            // 999 lines lets the description lay out without a cap, so the listener below can read
            // its measured height.
            descTextView.setMaxLines(999);
            descTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Integer division drops partial lines. For example, 200 px at 24 px per line
                    // caps the description at 8 lines.
                    int height = (int) (float) descTextView.getMeasuredHeight();
                    int lines = (int) height / descTextView.getLineHeight();
                    descTextView.setMaxLines(lines);

                    // The listener removes itself after the first layout, so the cap is worked out
                    // once per bind. removeOnGlobalLayoutListener exists only from API 16, so API
                    // 15 and below use the older name.
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        descTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        descTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            serveViewHolder.getServeDetails().setVisibility(View.VISIBLE);
        } else {
            // Outside EXPANDED the description is hidden. The details block is made visible only
            // in EXPANDED and is not hidden here.
            serveViewHolder.getNeedDescription().setVisibility(View.GONE);
        }


        if (viewType == StreamListView.ViewType.CONDENSED) {
            if (finished) {
                serveViewHolder.getTitleTextView().setPaintFlags(
                    serveViewHolder.getTitleTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                serveViewHolder.getActionImageView().setImageResource(R.drawable.icon_checkmark);
                serveViewHolder.getActionCountTextView().setText(R.string.need_completed);
                serveViewHolder.getActionCountTextView().setGravity(Gravity.CENTER);

                // A finished need in CONDENSED brings back the icon and count that bindAssignment
                // hid.
                serveViewHolder.getActionImageView().setVisibility(View.VISIBLE);
                serveViewHolder.getActionCountTextView().setVisibility(View.VISIBLE);

            } else {
                serveViewHolder.getTitleTextView().setPaintFlags(
                    serveViewHolder.getTitleTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            if (finished) {
                serveViewHolder.getTitleTextView().setPaintFlags(
                    serveViewHolder.getTitleTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                serveViewHolder.getContentTextView().setText(R.string.need_completed);

                // On medium and expanded cards, the checkmark and the completed text replace the
                // icon and count.
                serveViewHolder.getActionImageView().setVisibility(View.GONE);
                serveViewHolder.getActionCountTextView().setVisibility(View.GONE);

                serveViewHolder
                    .getContentTextWrapper()
                    .findViewById(R.id.checkmark)
                    .setVisibility(View.VISIBLE);

                if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null &&
                    BaseApplication.getCurrentAccount().getMember().getId() == serveAssignment.getCreatorId()) {
                    serveViewHolder.getDetailButton().setText(R.string.mark_as_open);
                } else {
                    serveViewHolder.getDetailButton().setText(R.string.view_details);
                }
            } else {
                serveViewHolder.getTitleTextView().setPaintFlags(
                    serveViewHolder.getTitleTextView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // Open needs show the date type and the date string, joined by a space.
                serveViewHolder.getContentTextView().setText(String.format(
                    "%s %s",
                    serveAssignment.getServeDateType(),
                    serveAssignment.getServeDateString()));

                serveViewHolder
                    .getContentTextWrapper()
                    .findViewById(R.id.checkmark)
                    .setVisibility(View.GONE);

                // Label order matches the click order in bindAssignment: creator, signed-up
                // viewer, need without tasks, then view details.
                if (BaseApplication.getCurrentAccount() != null && BaseApplication.getCurrentAccount().getMember() != null &&
                    BaseApplication.getCurrentAccount().getMember().getId() == serveAssignment.getCreatorId()) {
                    serveViewHolder.getDetailButton().setText(R.string.mark_as_done);
                } else if (person != null && serveAssignment.hasSignUp(person.getId())) {
                    serveViewHolder.getDetailButton().setText(R.string.rescind_commitment);
                } else if (serveAssignment.getTasks().size() == 0) {
                    serveViewHolder.getDetailButton().setText(R.string.commit_now);
                } else {
                    serveViewHolder.getDetailButton().setText(R.string.view_details);
                }
            }
        }
    }

    /*
     * Reset the view we're going to use to draw the Medium and Expanded cards
     */
    private void cardApplyLayout(View cardView, final Assignment assignment) {

        // Reads the holder set in getView. It runs after bindAssignment and overrides some of the
        // content text and sizes that bindAssignment set.
        FullBaseItemViewHolder holder = (FullBaseItemViewHolder) cardView.getTag();
        // Set only for a claimed shared item, which then keeps the small text size below.
        boolean justFinished = false;

        TextView titleTextView = holder.getTitleTextView();

        TypedValue value = new TypedValue();
        // The scale is read as a float resource without resolving references. For example, a value
        // of 0.2 draws the title at 1.2 times its size.
        context.getResources().getValue(R.dimen.expanded_view_font_size_scale, value, false);
        float scaleValue  = value.getFloat();

        titleTextView.setScaleX(1.0f + scaleValue);
        titleTextView.setScaleY(1.0f + scaleValue);
        titleTextView.setSingleLine(true);
        titleTextView.setMaxLines(1);
        titleTextView.setAllCaps(true);

        ImageView contentImageView = holder.getContentImageView();
        final TextView contentTextView = holder.getContentTextView();
        View contentTextWrapper = holder.getContentTextWrapper();

        // Show any defined image
        if (contentImageView != null) {
            // Any non-null photo URL shows the image, with alpha and scale reset to 1 in case a
            // recycled view kept other values.
            if (assignment.getPhotoUrl() != null) {
                contentImageView.setVisibility(View.VISIBLE);
                contentImageView.setAlpha(1.0f);
                contentImageView.setScaleX(1.0f);
                contentImageView.setScaleY(1.0f);

                // Set the size of the image
                RelativeLayout.LayoutParams contentImageParams = (RelativeLayout.LayoutParams) contentImageView.getLayoutParams();
                if (contentImageParams != null) {
                    // The image spans the full card width, at a height taken from a dimension
                    // resource.
                    contentImageParams.width = itemWidth;
                    contentImageParams.height = (int) context.getResources().getDimension(R.dimen.medium_content_image_height);
                    contentImageView.setLayoutParams(contentImageParams);
                }

                ImageLoader.Options options = new ImageLoader.Options(false, true, true, null);
                BaseApplication.getImageLoader().displayWithOptions(
                    assignment.getPhotoUrl(),
                    contentImageView,
                    options);
            } else {
                contentImageView.setImageDrawable(null);
                contentImageView.setVisibility(View.GONE);
            }
        }

        // Show any defined text
        if (contentTextWrapper != null) {
            contentTextWrapper.setVisibility(View.VISIBLE);
            contentTextWrapper.setAlpha(1.0f);

            if (contentTextView != null) {
                contentTextView.setEllipsize(TextUtils.TruncateAt.END);

                String contentTextString = "";

                // Serve needs show their date line instead of content text, the same line that
                // bindServe uses for open needs.
                if (assignment.getType() == ContentType.SERVE) {
                    ServeAssignment serveAssignment = (ServeAssignment) assignment;
                    contentTextString = String.format("%s %s", serveAssignment.getServeDateType(), serveAssignment.getServeDateString());
                } else {
                    contentTextString = assignment.getContentText().trim();
                }

                final Assignment finalAssignment = assignment;
                // Tapping the text opens the detail through either host activity, but not while a
                // WebActivity is open.
                contentTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getContext() instanceof BaseFeedActivity) {
                            BaseFeedActivity activity = (BaseFeedActivity) v.getContext();
                            if (!WebActivity.isActivityOpen()) {
                                activity.openAssignmentDetail(finalAssignment);
                            }
                        } else if (v.getContext() instanceof JustVisitingActivity) {
                            JustVisitingActivity activity = (JustVisitingActivity) v.getContext();
                            if (!WebActivity.isActivityOpen()) {
                                activity.openAssignmentDetail(finalAssignment);
                            }
                        }
                    }
                });

                MarkdownUtils.setMarkdownText(
                    contentTextView,
                    contentTextString,
                    context,
                    null);

                contentTextView.setOnTouchListener(new TextViewNoScroll());

                switch (assignment.getType()) {
                    case SERVE:
                        // Rebound here because the markdown above replaced the content text. For
                        // finished items these calls set that text again.
                        bindServe((ServeViewHolder) holder, assignment);
                        break;
                    case SHARED_ITEM:
                        bindSharedItem((SharedItemViewHolder) holder, assignment);
                        justFinished = ((SharedItemAssignment) assignment).getItIsFinished();
                        break;
                }

                // Small size and an uncapped line count are the starting point. The estimate below
                // may raise the font size.
                contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.main_feed_small));
                contentTextView.setMaxLines(999);

                Rect lineBounds = new Rect();
                Paint paint = new Paint();
                paint.setTextSize(context.getResources().getDimension(R.dimen.main_feed_small));
                // getTextBounds measures the whole text as a single line at the small size, giving
                // its total width in pixels.
                paint.getTextBounds(
                    contentTextView.getText().toString(),
                    0,
                    contentTextView.getText().toString().length(),
                    lineBounds);

                // Reduce the font-size if this is a longer bit of text
                int charWidth = (int)Math.ceil(lineBounds.width());
                // Available width is the card width minus the horizontal padding on both sides.
                float availableWidth =
                    itemWidth - (context.getResources().getDimension(R.dimen.row_main_feed_horizontal_padding) * 2f);
                // Estimates how many card-wide lines the text would fill. For example, 2500 px of
                // text in 984 px of space gives ceil(2.54) = 3 rows, which picks the medium size.
                int availableRows = (int) Math.ceil(1.0 * charWidth / (int) availableWidth);
                // The font adapts only on text-only cards that are neither serve needs nor claimed
                // items. Those other cards keep the small size set above.
                if ((contentImageView == null || contentImageView.getVisibility() == View.GONE) &&
                    assignment.getType() != ContentType.SERVE &&
                    !justFinished) {
                    // Under 3 rows gets large, 3 to 5 rows gets medium, and 6 or more stays small.
                    if (availableRows < 3) {
                        contentTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.main_feed_large));
                    } else if (availableRows < 6) {
                        contentTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.main_feed_medium));
                    } else {
                        contentTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.main_feed_small));
                    }

                    if (viewType == StreamListView.ViewType.EXPANDED) {
                        // An expanded card reuses a cached cap for its type and line height, so it
                        // is trimmed before any layout pass.
                        if (maxLinesCache.get(
                            makeLineKey(assignment.getType(), contentTextView.getLineHeight())) != null) {

                            contentTextView.setMaxLines(
                                maxLinesCache.get(
                                    makeLineKey(assignment.getType(), contentTextView.getLineHeight())));
                        }
                    }

                    contentTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // lines is how many lines fit the measured height. When more than 3
                            // fit, the cap leaves two of them spare; otherwise it is 1. For
                            // example, 280 px at 40 px per line gives 7 lines and a cap of 5,
                            // while 120 px gives 3 lines and a cap of 1.
                            int height = (int) (float) contentTextView.getMeasuredHeight();
                            int lines = (int) height / contentTextView.getLineHeight();

                            // Non-expanded cards recompute the cap on every bind. Expanded cards
                            // compute it only when nothing is cached yet, and then store it.
                            if (viewType != StreamListView.ViewType.EXPANDED ||
                                maxLinesCache.get(
                                    makeLineKey(assignment.getType(), contentTextView.getLineHeight())) == null) {

                                // Rough guess as to how many lines we need to use
                                int maxLines;
                                if (lines > 3) {
                                    maxLines = lines - 2;
                                } else  {
                                    maxLines = 1;
                                }
                                contentTextView.setMaxLines(maxLines);

                                if (viewType == StreamListView.ViewType.EXPANDED) {
                                    maxLinesCache.put(
                                        makeLineKey(assignment.getType(), contentTextView.getLineHeight()),
                                        maxLines);
                                }
                            }

                            // Removed after its first run, so each bind measures once. The same
                            // API 15 split applies as in bindServe.
                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                contentTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                contentTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }
            }
        }

        // The detail button shows only on medium and expanded cards, since getView hides it first.
        // Alpha, scale and translation are reset to neutral values in case a recycled view kept
        // others.
        holder.getDetailButtonWrapper().setVisibility(View.VISIBLE);
        holder.getDetailButtonWrapper().setAlpha(1.0f);
        holder.getDetailButtonWrapper().setScaleX(1.0f);
        holder.getDetailButtonWrapper().setScaleY(1.0f);
        holder.getDetailButtonWrapper().setTranslationY(0.0f);

        // Push the author wrapper above the detail button
        RelativeLayout.LayoutParams authorWrapperParams = (RelativeLayout.LayoutParams)holder.getAuthorWrapper().getLayoutParams();
        if (authorWrapperParams != null) {
            // The bottom margin is the detail button height plus the author wrapper margin, which
            // lifts the author row clear of the button. getView resets it to zero on every full
            // bind.
            authorWrapperParams.setMargins(
                0,
                0,
                0,
                (int) (context.getResources().getDimension(R.dimen.row_main_feed_detail_button_height) +
                    context.getResources().getDimension(R.dimen.row_main_feed_author_wrapper_margin)));
        }
    }

    /**
     * Fills the holder with the views every card layout shares. findViewById yields null for any
     * id a layout lacks, and getView checks the content image, text and wrapper for null.
     */
    private void findCardViews(FullBaseItemViewHolder cardViewHolder, View cardView) {
        cardViewHolder.setTitleTextView((TextView) cardView.findViewById(R.id.row_main_feed_title));
        cardViewHolder.setTimestampTextView((TextView) cardView.findViewById(R.id.row_main_feed_timestamp));
        cardViewHolder.setContentImageView((ImageView) cardView.findViewById(R.id.row_main_feed_content_image));
        cardViewHolder.setContentTextView((TextView) cardView.findViewById(R.id.row_main_feed_content_text));
        cardViewHolder.setContentTextWrapper(cardView.findViewById(R.id.row_main_feed_content_text_wrapper));
        cardViewHolder.setFullNameTextView((TextView) cardView.findViewById(R.id.row_main_feed_author_name));
        cardViewHolder.setActionCountTextView((TextView) cardView.findViewById(R.id.row_main_feed_action_count));
        cardViewHolder.setAvatarImageView((ImageView) cardView.findViewById(R.id.row_main_feed_author_avatar));
        cardViewHolder.setBackgroundImageView((ImageView) cardView.findViewById(R.id.row_main_feed_background_image));
        cardViewHolder.setDetailButton((Button) cardView.findViewById(R.id.row_main_feed_detail_button));
        cardViewHolder.setDetailButtonWrapper(cardView.findViewById(R.id.row_main_feed_detail_button_wrapper));
        cardViewHolder.setActionImageView((ImageView) cardView.findViewById(R.id.row_main_feed_action_image));
        cardViewHolder.setAuthorWrapper(cardView.findViewById(R.id.row_main_feed_author_wrapper));

        // Records the view type when the row is built. getView's fast path compares this value
        // with the current one.
        cardViewHolder.setViewType(viewType);
    }

    static String makeLineKey(ContentType type, int lineHeight) {
        // The key is the type's string form, a hyphen and the line height. For example, SERVE at
        // 42 px gives SERVE's string, a hyphen and 42.
        return String.format("%s-%d", type.toString(), lineHeight);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, including the placeholder slot.
        return viewTypeCount;
    }

    public void setViewType(StreamListView.ViewType viewType) {
        // Only stores the value. Rows already on screen keep their old layout until the list binds
        // them again.
        this.viewType = viewType;
    }

    /**
     * Shows this adapter's cards in the list, in the view type stored in view_type_pref (MEDIUM
     * when unset or unknown, as in ChangeViews). The card sizes follow the list's size: an
     * expanded card fills the list, a medium one half of it and a condensed one a quarter.
     */
    public void bindTo(final StreamListView listView) {
        StreamListView.ViewType storedViewType = StreamListView.ViewType.fromString(
            PreferenceManager.getDefaultSharedPreferences(context).getString("view_type_pref",
                StreamListView.ViewType.MEDIUM.toString()));
        setViewType(storedViewType != null ? storedViewType : StreamListView.ViewType.MEDIUM);

        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a 1080 x 1600 list gives a condensed height of 400, a medium height
                // of 800 and an expanded height of 1600 px.
                int width = listView.getWidth();
                int height = listView.getHeight();
                // Rows are rebound only when the list's size really changed.
                if (width > 0 && height > 0 && (width != itemWidth || height != expandedHeight)) {
                    // Zero sizes before the first layout are skipped. notifyDataSetChanged
                    // triggers another layout and this listener again, and the size check then
                    // fails, which ends the cycle.
                    setItemSizes(width, height / 4, height / 2, height);
                    notifyDataSetChanged();
                }
            }
        });
        // Set after the view type so the first rows bind with the stored type.
        listView.setAdapter(this);
    }

    public void setListener(OnFeedActionTakenListener listener) {
        this.listener = listener;
    }

    public void setPerson(Person person) {
        this.person = person;
        // Rows are rebound because sign-up buttons and pending lesson labels depend on who the
        // viewer is.
        notifyDataSetChanged();
    }
}
