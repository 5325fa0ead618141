/*
 * Collects first name, last name and password for sign-up and shows the email address from the
 * earlier step. The submit button, or the keyboard's next action in the password field, checks
 * that none of the three fields is empty. Empty fields get an error border and a shared message,
 * and only when all three hold text is the SignUpNameViewListener called. The getters let the host
 * read the values after onNameSubmitted.
 */
package org.mivaro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.KeyboardUtils;

public class SignUpNameView extends LinearLayout implements View.OnClickListener {

    private EditText firstNameEntry;
    EditText passwordEntry;
    private EditText lastNameEntry;
    private SignUpNameViewListener listener;
    private TextView emailAddressText;

    public SignUpNameView(Context context) {
        super(context);
        initViews(context);
    }

    public SignUpNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignUpNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Resources r = getResources();
        final int MARGIN = r.getDimensionPixelSize(R.dimen.sign_up_view_margin);
        setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_sign_up_name, this, true);
        // Kept as a local; the editor-action listener below captures it to trigger the same click
        // path.
        Button submitButton = (Button) findViewById(R.id.submit_name);
        submitButton.setOnClickListener(this);
        firstNameEntry = (EditText)findViewById(R.id.first_name);
        lastNameEntry = (EditText)findViewById(R.id.last_name);
        passwordEntry = (EditText)findViewById(R.id.password);
        passwordEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next on the password field hides the keyboard and submits, and returning
                    // true consumes the action.
                    KeyboardUtils.hideKeyboard(passwordEntry, passwordEntry.getContext());
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        emailAddressText = (TextView)findViewById(R.id.sign_up_email_address);
    }

    /**
     * The getters return raw, untrimmed text.
     */
    public String getFirstName() {
        return firstNameEntry.getText().toString();
    }

    public String getLastName() {
        return lastNameEntry.getText().toString();
    }

    public String getPassword() {
        return passwordEntry.getText().toString();
    }

    @Override
    public void onClick(View v) {
        boolean error = false;
        // Only the submit button is registered with this listener, so no other id is handled.
        switch (v.getId()) {
            case R.id.submit_name:
                // Every field is checked without stopping at the first error, so each border is
                // refreshed on every submit; for example, an empty last name with the other two
                // filled turns only that border red and resets the other two.
                if (firstNameEntry.getText().length() == 0) {
                    firstNameEntry.setBackgroundResource(R.drawable.button_border_error);
                    error = true;
                } else {
                    firstNameEntry.setBackgroundResource(R.drawable.button_border);
                }
                if (lastNameEntry.getText().length() == 0) {
                    lastNameEntry.setBackgroundResource(R.drawable.button_border_error);
                    error = true;
                } else {
                    lastNameEntry.setBackgroundResource(R.drawable.button_border);
                }
                if (passwordEntry.getText().length() == 0) {
                    passwordEntry.setBackgroundResource(R.drawable.button_border_error);
                    error = true;
                } else {
                    passwordEntry.setBackgroundResource(R.drawable.button_border);
                }
                {
                    TextView errors = (TextView) findViewById(R.id.invalid_credentials);
                    //check if anything is even wrong, if so then notify the user
                    if (error == true) {
                        errors.setText(getResources().getString(R.string.blank_parameters));
                        errors.setVisibility(View.VISIBLE);
                    }
                    else {
                        errors.setVisibility(View.INVISIBLE);
                    }
                }
                // onNameSubmitted fires only when all three fields held text.
                if (!error) {
                    if (listener != null) {
                        listener.onNameSubmitted();
                    }
                }
                break;
        }
    }

    /**
     * The host calls this to show the address entered in the previous step.
     */
    public void setEmailAddress(String address) {
        emailAddressText.setText(address);
    }

    public void setListener(SignUpNameViewListener listener) {
        this.listener = listener;
    }

    public interface SignUpNameViewListener {
        public void onNameSubmitted();
    }
}
