/*
 * Collects an email address in ForgotPasswordView and posts a forgot-password request for the
 * current account. The fragment registers itself as the view's listener. onSubmit swaps the form
 * for a progress bar and runs PostForgotPasswordTask against BaseApplication's server. On error or
 * cancel it restores the form; on success it pops the back stack.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.table.pillarbiblefellowship.R;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.PostForgotPasswordTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.ForgotPasswordView;
import org.mivaro.widget.ForgotPasswordView.ForgotPasswordViewListener;

public class ForgotPasswordFragment extends Fragment implements ForgotPasswordViewListener {

    public static final String CLASS_NAME = ForgotPasswordFragment.class.getName();

    ForgotPasswordView passwordView;

    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.forgot_password_progress);
        passwordView = (ForgotPasswordView) v.findViewById(R.id.forgot_password_view);
        passwordView.setListener(this);
        return v;
    }

    @Override
    public void onSubmit() {
        String email = passwordView.getEmailAddress();
        // TextUtils.isEmpty treats null and "" alike; no task starts in either case, and no
        // further format check is made here.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(BaseApplication.getAppContext(),
                    R.string.invalid_email_address,
                    Toast.LENGTH_LONG).show();
        } else {
            // The form stays hidden while the task runs, so it cannot be submitted twice.
            passwordView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            PostForgotPasswordTask task = new PostForgotPasswordTask(BaseApplication.getCurrentAccount(), email);
            task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
                @Override
                public void onError(Object sender, Exception e) {
                    // The user sees the exception's own message text.
                    Toast.makeText(BaseApplication.getAppContext(),
                            e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    passwordView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener<Object>() {
                @Override
                public void onTaskComplete(Object response) {
                    Toast.makeText(BaseApplication.getAppContext(),
                            R.string.forgot_password_submission_complete,
                            Toast.LENGTH_LONG).show();
                    // The fragment manager is null once the fragment is detached. On success the
                    // form is not restored, because popping the back stack leaves this screen.
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStackImmediate();
                }
            });
            task.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
                @Override
                public void onCancel() {
                    passwordView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });

            // The server is passed as the task's execute argument, while the account and email go
            // to its constructor.
            task.execute(BaseApplication.getServer());
        }
    }
}
