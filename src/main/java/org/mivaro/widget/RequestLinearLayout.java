/*
 * Lists friend requests as rows and turns each row's buttons into actions on the notifications
 * screen. showRequests clears and rebuilds all rows from the given list and records each row in
 * viewsById under its request id. Approve and not-now clicks find NotificationsActivity's fragment
 * by its tag and start an UpdateRequestTask stored on that fragment, with the fragment's own
 * callbacks attached. View-profile clicks open ProfileActivity for the sender. When the hosting
 * activity is not a NotificationsActivity, no fragment is found and these clicks do nothing.
 */
package org.mivaro.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.NotificationsActivity;
import org.mivaro.activity.NotificationsActivity$NotificationsFragment;
import org.mivaro.activity.NotificationsActivity$NotificationsFragment$21;
import org.mivaro.activity.NotificationsActivity$NotificationsFragment$22;
import org.mivaro.activity.NotificationsActivity$NotificationsFragment$23;
import org.mivaro.activity.ProfileActivity;
import org.mivaro.content.Request;
import org.mivaro.task.UpdateRequestTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageUtils;

public class RequestLinearLayout extends LinearLayout {
    
    /**
     * Maps each request id to its row view, and is cleared together with the children in
     * showRequests so the two stay in step. If an id repeats, the map keeps only the last row,
     * although both rows are shown.
     */
    public HashMap<String, View> viewsById = new HashMap<String, View>();
    
    public RequestLinearLayout(Context context){
        super(context);
    }
    
    public RequestLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public RequestLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    
    final NotificationsActivity$NotificationsFragment getActivityFragment(){
        // The context must be an Activity or this cast throws; a NotificationsActivity that lacks
        // the tagged fragment also yields null.
        Activity activity = (Activity) getContext();
        if(activity instanceof NotificationsActivity){
            return (NotificationsActivity$NotificationsFragment) activity.getFragmentManager().findFragmentByTag(NotificationsActivity$NotificationsFragment.TAG);
        } else {
            return null;
        }
    }
    
    public final void showRequests(List<Request> requests){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Rows are rebuilt from scratch on each call, so an empty list leaves the layout empty.
        this.removeAllViews();
        viewsById.clear();
        
        for(final Request request : requests){
            // Inflated without a parent, so the row's root layout attributes are dropped and
            // addView below gives it default LinearLayout parameters.
            View rowView = inflater.inflate(R.layout.row_friend_request, null);
            ImageView avatar = (ImageView) rowView.findViewById(R.id.avatar);
            TextView name = (TextView) rowView.findViewById(R.id.name);
            TextView message = (TextView) rowView.findViewById(R.id.message);
            Button buttonApprove = (Button) rowView.findViewById(R.id.button_approve);
            
            // The approve button's normal background is a blue drawable colored from circle_blue
            // through resolveColor; it goes to setStateBackground along with the button_selected
            // drawable and the selected and pressed states.
            Drawable approvedBackground = getResources().getDrawable(R.drawable.button_blue);
            ImageUtils.setDrawableColor(approvedBackground, BaseApplication.resolveColor(getResources().getColor(R.color.circle_blue)));
            ImageUtils.setStateBackground(buttonApprove,
                    getResources().getDrawable(R.drawable.button_selected), null, 
                    approvedBackground,
                    new int[] {android.R.attr.state_selected, android.R.attr.state_pressed});
            
            Button buttonNotNow = (Button) rowView.findViewById(R.id.button_not_now);
            Button buttonViewProfile = (Button) rowView.findViewById(R.id.button_view_profile);
            TextView requestDenied = (TextView) rowView.findViewById(R.id.request_denied);
            
            viewsById.put(request.getId(), rowView);
    
            BaseApplication.getImageLoader().displayWithFallback(request.getSenderAvatarUrl(), avatar, R.drawable.icon_empty_user);
            name.setText(request.getSenderName());
            message.setText(request.getFriendMessage());
            // Approved requests show only the profile button; for the others the profile button is
            // hidden, and approve and not-now keep the visibility set in the layout.
            if (request.isApproved()) {
                buttonViewProfile.setVisibility(View.VISIBLE);
                buttonApprove.setVisibility(View.GONE);
                buttonNotNow.setVisibility(View.GONE);
            } else {
                buttonViewProfile.setVisibility(View.GONE);
            }
            requestDenied.setVisibility(View.GONE);
            // The friend message must be non-null, and an empty one hides the message line.
            if (request.getFriendMessage().isEmpty())
                message.setVisibility(View.GONE);
            buttonApprove.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The request model is marked approved as soon as the button is clicked,
                    // before the fragment lookup and the task.
                    request.setApproved(true);
                    
                    final NotificationsActivity$NotificationsFragment activityFragment = getActivityFragment();
                    if(activityFragment != null){
                        // All rows share the fragment's one updateRequestTask, so a click cancels
                        // any update still running, even one started from another row.
                        if (activityFragment.updateRequestTask != null)
                            activityFragment.updateRequestTask.cancel(true);
                        
                        // Needs a current account with a member, since its id is read without a
                        // null check; the action "confirm" is also passed to the completion
                        // callback together with the request id.
                        activityFragment.updateRequestTask = new UpdateRequestTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember().getId(), request.getId(), "confirm");
                        activityFragment.updateRequestTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$21(activityFragment, "confirm", request.getId()));
                        activityFragment.updateRequestTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$22(activityFragment));
                        activityFragment.updateRequestTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$23(activityFragment));
    
                        activityFragment.updateRequestTask.execute();
    
                        activityFragment.setLoadingVisible(true);
                    }
                }
            });
            
            buttonNotNow.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    final NotificationsActivity$NotificationsFragment activityFragment = getActivityFragment();
                    if(activityFragment != null){
                        if (activityFragment.updateRequestTask != null)
                            activityFragment.updateRequestTask.cancel(true);
                        
                        // Same flow as approve but with the action "ignore", and the request model
                        // is left unchanged.
                        activityFragment.updateRequestTask = new UpdateRequestTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember().getId(), request.getId(), "ignore");
                        activityFragment.updateRequestTask.setOnTaskCompletableListener(new NotificationsActivity$NotificationsFragment$21(activityFragment, "ignore", request.getId()));
                        activityFragment.updateRequestTask.setOnErrorListener(new NotificationsActivity$NotificationsFragment$22(activityFragment));
                        activityFragment.updateRequestTask.setOnCancelListener(new NotificationsActivity$NotificationsFragment$23(activityFragment));
    
                        activityFragment.updateRequestTask.execute();
    
                        activityFragment.setLoadingVisible(true);
                    }
                }
            });
            
            buttonViewProfile.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final NotificationsActivity$NotificationsFragment activityFragment = getActivityFragment();
                    if(activityFragment != null){
                        Intent i = new Intent(activityFragment.getActivity(), ProfileActivity.class);
                        Bundle b = new Bundle();
                        // The profile is chosen by the sender's church member id, passed under the
                        // "memberId" extra, and the activity is started from the fragment.
                        b.putInt("memberId", request.getSenderChurchMemberId());
                        i.putExtras(b);
                        activityFragment.startActivity(i);
                    }
                }
            });
            this.addView(rowView);
        }
    }
}
