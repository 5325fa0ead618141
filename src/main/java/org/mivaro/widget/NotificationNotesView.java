/*
 * Shows a badge with the current account's quick-note count. loadNotes reads the current account
 * from BaseApplication, builds a QuickNotesTask for that account's member id and attaches three
 * listeners before starting it. The completion listener updates the badgeView inherited from
 * NotificationView, while the error and cancel listeners drop the task reference. The task runs on
 * the executor passed to setExecutorService when there is one, else through plain execute, and in
 * both cases it gets the server from BaseApplication.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.QuickNotesCollection;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.QuickNotesTask;
import org.mivaro.utils.BaseApplication;

public class NotificationNotesView extends NotificationView {

    /**
     * Holds the latest task: a loadNotes call that passes the account check replaces it, an error
     * or cancel resets it to null, and a successful run leaves it set.
     */
    public QuickNotesTask quickNotesTask;

    public NotificationNotesView(Context context) {
        super(context);
    }
    
    public NotificationNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NotificationNotesView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setIcon() {
        iconView.setBackgroundResource(R.drawable.icon_profile_quicknotes);
    }

    public final void loadNotes() {
        // Without a signed-in account and its member there is no id to query, so the method
        // returns and the badge keeps whatever state it had.
        if (BaseApplication.getCurrentAccount() == null || BaseApplication.getCurrentAccount().getMember() == null)
            return;
    
        quickNotesTask = new QuickNotesTask(BaseApplication.getCurrentAccount(), BaseApplication.getCurrentAccount().getMember().getId());
        quickNotesTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object taskResult) {
                QuickNotesCollection result = (QuickNotesCollection) taskResult;
    
                if (badgeView != null) {
                    if (result != null) {
                        Integer count = result.getTotalCount();
                        // Counts above 99 are capped so the badge stays at two digits, so 150
                        // shows "99" and 7 shows "7"; a zero count or a null result hides the
                        // badge.
                        if (count>0) {
                            badgeView.setVisibility(View.VISIBLE);
                            if (count>99) count = 99;
                                badgeView.setText(String.valueOf(count));
                        }
                        else
                            badgeView.setVisibility(View.GONE);
                    } else
                        badgeView.setVisibility(View.GONE);
                }
            }
        });
        quickNotesTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
    
            @Override
            public void onError(Object result, Exception e) {
                quickNotesTask = null;
            }
    
        });
        quickNotesTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
    
            @Override
            public void onCancel() {
                quickNotesTask = null;
            }
        });
    
        if (executor != null) {
            quickNotesTask.executeOnExecutor(executor, BaseApplication.getServer());
        } else {
            quickNotesTask.execute(BaseApplication.getServer());
        }
    }
}
