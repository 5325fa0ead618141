/*
 * Shared add/edit lifecycle for forms built on BasePhotoActivity. onCreate reads the assignment
 * id, and any id above zero means editing, so the default -1 means adding. Subclasses call
 * loadAssignment once their views exist; it hides the form fragment, turns on their loading state,
 * fetches the assignment for the current account, and hands it back through setAssignment then
 * showAssignment. The task in flight is kept in a field, so a second call is ignored and onDestroy
 * can cancel it.
 */
package org.mivaro.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Account;
import org.mivaro.content.Assignment;
import org.mivaro.content.ContentType;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.GetContentAssignmentTask;
import org.mivaro.utils.BaseApplication;

/**
 * Base of the add and edit forms. Started with the long extra "extra_assignment_id" it edits that
 * assignment, which loadAssignment fetches; without it the form adds new content. Subclasses
 * supply the content type, hold the loaded assignment and show it in their form.
 */
public abstract class AddEditActivity extends BasePhotoActivity {
    private long assignmentId;
    private Fragment formFragment;
    private GetContentAssignmentTask assignmentTask;

    protected abstract boolean hasAssignment();

    protected abstract void setAssignment(Assignment assignment);

    protected abstract void setLoading(boolean loading);

    /**
     * Fills the form from the assignment just set.
     */
    protected abstract void showAssignment();

    protected abstract ContentType getContentType();

    /**
     * The title of the form while editing.
     */
    protected abstract int getTitleResourceId();

    public final boolean isEditing() {
        return assignmentId > 0;
    }

    public final long getAssignmentId() {
        return assignmentId;
    }

    /**
     * The fragment holding the form. It is hidden while the assignment loads.
     */
    protected final void setFormFragment(Fragment formFragment) {
        this.formFragment = formFragment;
    }

    /**
     * When editing, fetches the assignment once and shows it. Does nothing when adding, when the
     * assignment is already there, or while it is loading.
     */
    protected final void loadAssignment() {
        Account account = BaseApplication.getCurrentAccount();
        // Each guard stops a pointless or duplicate fetch: nothing to fetch when adding, nothing
        // new once loaded, one task at a time, and no fetch without a signed-in account.
        if (!isEditing() || hasAssignment() || assignmentTask != null || account == null) {
            return;
        }
        setLoading(true);
        showForm(false);

        assignmentTask = new GetContentAssignmentTask(getContentType(), assignmentId,
                account.getLocationType(), account.getId());
        assignmentTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                // Clearing the field first lets a later loadAssignment run again, for example
                // after a failed fetch, when hasAssignment is still false.
                assignmentTask = null;
                setLoading(false);
                // The form is shown again even when the result is null, so a failure never leaves
                // it hidden.
                showForm(true);
                if (result != null) {
                    setAssignment((Assignment) result);
                    showAssignment();
                } else {
                    Toast.makeText(BaseApplication.getAppContext(), R.string.get_content_assignment_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
        assignmentTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object result, Exception e) {
                assignmentTask = null;
                setLoading(false);
                showForm(true);
                Toast.makeText(BaseApplication.getAppContext(), R.string.get_content_assignment_failure, Toast.LENGTH_LONG).show();
            }
        });
        // A cancel only clears the field and leaves the form and loading state as they were; the
        // only cancel in this class is the one in onDestroy.
        assignmentTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
            @Override
            public void onCancel() {
                assignmentTask = null;
            }
        });
        assignmentTask.execute();
    }

    private void showForm(boolean shown) {
        // The isAdded check avoids a transaction on a fragment not attached here; when no form
        // fragment was set, only the subclass's loading state changes.
        if (formFragment != null && formFragment.isAdded()) {
            if (shown) {
                getFragmentManager().beginTransaction().show(formFragment).commit();
            } else {
                getFragmentManager().beginTransaction().hide(formFragment).commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default -1 applies when the extra is absent, and isEditing treats it as adding; an
        // id of 0 is treated the same way.
        assignmentId = getIntent().getLongExtra("extra_assignment_id", -1);
        if (isEditing()) {
            setTitle(getTitleResourceId());
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (assignmentTask != null) {
            assignmentTask.cancel(true);
        }
    }
}
