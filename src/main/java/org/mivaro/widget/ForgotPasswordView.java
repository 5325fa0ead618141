/*
 * A vertical LinearLayout that inflates its form into itself on construction, whichever
 * constructor runs. The button and the keyboard's done action both end in onClick, which only
 * calls the listener's onSubmit. The view neither checks the address nor sends anything;
 * getEmailAddress hands the raw field text to the listener.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.KeyboardUtils;

/**
 * The forgot-password form: an email field and a submit button. The button, or the keyboard's
 * done action, tells the listener; the listener reads the address and sends the request.
 */
public class ForgotPasswordView extends LinearLayout implements View.OnClickListener {

    /**
     * Package-private, so other code in this package can reach the inflated views directly.
     */
    View submitButton;
    EditText emailEntry;
    private ForgotPasswordViewListener listener;

    public ForgotPasswordView(Context context) {
        super(context);
        initViews(context);
    }

    public ForgotPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ForgotPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The inflated children are attached to this view, which lets findViewById below find
        // them; if either id is missing from the layout, the calls that follow fail with a null
        // pointer.
        LayoutInflater.from(context).inflate(R.layout.view_forgot_password, this, true);
        submitButton = findViewById(R.id.forgot_password_email_button);
        submitButton.setOnClickListener(this);
        emailEntry = (EditText)findViewById(R.id.forgot_password_email_entry);
        emailEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the field keeps its default handling for
                // them.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(emailEntry, emailEntry.getContext());
                    // Uses performClick instead of calling the listener, so a done press takes the
                    // same path as a real tap, including the click handling the framework adds.
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    public String getEmailAddress() {
        // Returned as typed, untrimmed; an empty field gives an empty string, not null.
        return emailEntry.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a submit is dropped silently.
        if (listener != null) {
            listener.onSubmit();
        }
    }

    public void setListener(ForgotPasswordViewListener listener) {
        this.listener = listener;
    }

    public interface ForgotPasswordViewListener {
        public void onSubmit();
    }
}
