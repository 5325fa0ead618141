/*
 * Shows a badge with the count of pending friend requests for the current account, in the same way
 * as the notes badge. loadRequests builds a RequestsTask for the current member, adds a "type"
 * parameter of "friend" and attaches its listeners. The completion listener sets badgeView from
 * the result's total count, and the error and cancel listeners clear requestsTask. The task runs
 * on the executor given through setExecutorService if there is one, else through plain execute.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.RequestCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.RequestsTask;
import org.mivaro.utils.BaseApplication;

public class NotificationRequestsView extends NotificationView {

    /**
     * Replaced by each loadRequests call that finds an account and a member, and set back to null
     * on error or cancel.
     */
    public RequestsTask requestsTask;
    
    public NotificationRequestsView(Context context) {
        super(context);
    }
    
    public NotificationRequestsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NotificationRequestsView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public final void setIcon() {
        iconView.setBackgroundResource(R.drawable.icon_profile_friendrequest);
    }

    public final void loadRequests() {
        // Returns before any task is created when there is no account or no member, which leaves
        // the badge unchanged.
        if (BaseApplication.getCurrentAccount() == null || BaseApplication.getCurrentAccount().getMember() == null)
                return;
    
        requestsTask = new RequestsTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember().getId());
        requestsTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object taskResult) {
                RequestCollection result = (RequestCollection) taskResult;
                
                if(badgeView != null){
                    if(result != null){
                         Integer count = result.getTotalCount(); 
                         // A total of 0 hides the badge, and totals from 1 to 99 are shown as they
                         // are; anything larger, such as 250, is shown as "99".
                         if(count>0){                  
                             badgeView.setVisibility(View.VISIBLE);
                             if(count>99) count=99;
                                badgeView.setText(String.valueOf(count));
                         } else {
                             badgeView.setVisibility(View.GONE);
                         }
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        });
        requestsTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
    
            @Override
            public void onError(Object result, Exception e) {
                requestsTask = null;
            }
            
        });
        requestsTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
    
            @Override
            public void onCancel() {
                requestsTask = null;
            }
        });
    
        // The parameter is added before either execute path, so both ways of running the task
        // carry the same "friend" type.
        requestsTask.addParam("type", "friend");
        if(executor != null){
            requestsTask.executeOnExecutor(executor, "");
        }else{
            requestsTask.execute();
        }
    }
}
