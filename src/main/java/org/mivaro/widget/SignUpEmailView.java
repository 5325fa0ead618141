/*
 * Shows the first sign-up step: an email field and three choices, which are continuing with email,
 * using Facebook, or using a church account. Taps on all three go through one onClick, which
 * checks that the email is not empty before reporting to the SignUpEmailViewListener. Setting the
 * listener also asks it for the selected church, and the church-account option is hidden unless
 * that church has an enabled chms sign-up.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Church;
import org.mivaro.utils.KeyboardUtils;

public class SignUpEmailView extends LinearLayout implements View.OnClickListener {

    View emailButton;
    private View facebookWrapper;
    private View churchAccountWrapper;
    EditText emailEntry;
    private SignUpEmailViewListener listener;
    private TextView signInChurchAccountText;
    private String customChurchAccountText;

    public SignUpEmailView(Context context) {
        super(context);
        initViews(context);
    }

    public SignUpEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignUpEmailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Layout parameters, padding and orientation are set on this view before the child layout
        // is inflated into it.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Resources r = getResources();
        final int MARGIN = r.getDimensionPixelSize(R.dimen.sign_up_view_margin);
        setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_sign_up_email, this, true);
        emailButton = findViewById(R.id.email_button);
        facebookWrapper = findViewById(R.id.facebook_wrapper);
        emailButton.setOnClickListener(this);
        facebookWrapper.setOnClickListener(this);
        churchAccountWrapper = findViewById(R.id.church_account_wrapper);
        churchAccountWrapper.setOnClickListener(this);
        emailEntry = (EditText)findViewById(R.id.sign_up_email_entry);
        emailEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The keyboard's next action closes the keyboard and acts as a tap on the
                    // email button; returning true consumes the action, so focus does not move on.
                    KeyboardUtils.hideKeyboard(emailEntry, emailEntry.getContext());
                    emailButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        signInChurchAccountText = (TextView)findViewById(R.id.sign_in_church_account);
        // If the app has a custom 'church account' string, replace that here.
        customChurchAccountText = getResources().getString(R.string.custom_sign_in_church_account);
        // An empty custom string leaves the layout's own label in place.
        if (customChurchAccountText != null && !customChurchAccountText.isEmpty()) {
            signInChurchAccountText.setText(customChurchAccountText);
        }
    }

    /**
     * Returns the raw, untrimmed text, which can be empty if read outside the checked click path.
     */
    public String getEmailAddress() {
        return emailEntry.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only the email button runs the check; the Facebook and church-account options notify the
        // listener without looking at the field.
        boolean error = false;
        if (v.equals(emailButton)) {
            // Only emptiness is checked, so a single space counts as valid, and the border goes
            // back to normal as soon as any text is present.
            if (emailEntry.getText().length() == 0) {
                emailEntry.setBackgroundResource(R.drawable.button_border_error);
                error = true;
            } else {
                emailEntry.setBackgroundResource(R.drawable.button_border);
            }
            {
                TextView errors = (TextView)findViewById(R.id.invalid_credentials);
                //check if anything is even wrong, if so then notify the user
                if (error == true) {
                    errors.setText(getResources().getString(R.string.email_required));
                    errors.setVisibility(View.VISIBLE);
                }
                else {
                    errors.setVisibility(View.INVISIBLE);
                }
            }

            // onEmailContinue is called only after the field passed the check.
            if (!error) {
                if (listener != null) {
                    listener.onEmailContinue();
                }
            }
        } else if (v.equals(facebookWrapper)) {
            if (listener != null) {
                listener.onFacebookClicked();
            }
        } else if (v.equals(churchAccountWrapper)) {
            if (listener != null) {
                listener.onChurchAccountClicked();
            }
        }
    }

    public void setListener(SignUpEmailViewListener listener) {
        this.listener = listener;
        // Check to see if the selected church supports this workflow. If not, remove text
        // and shrink view.
        if (this.listener != null) {
            // The listener is asked right away, so it must already know the selected church when
            // it is passed in.
            Church selectedChurch = this.listener.getSelectedChurch();
            if (selectedChurch == null ||
                    selectedChurch.getChmsSignup() == null ||
                    !selectedChurch.getChmsSignup().isEnabled()) {
                // GONE takes the option out of the layout so the view shrinks; this code only ever
                // hides it, and a null listener leaves visibility as it was.
                churchAccountWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * getSelectedChurch is read only by setListener; the other methods report which option the
     * user picked.
     */
    public interface SignUpEmailViewListener {
        public void onEmailContinue();
        public void onFacebookClicked();
        public void onChurchAccountClicked();
        public Church getSelectedChurch();
    }
}
