/*
 * Collects a secret word during sign-up and reports its submission to a
 * SignUpSecretWordViewListener, with the keyboard's done action acting as a tap on the submit
 * button. The entry is not checked at all, so an empty word is still submitted, and the host reads
 * the value through getSecretWord.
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

public class SignUpSecretWordView extends LinearLayout implements View.OnClickListener {

    EditText secretWordEntry;
    private SignUpSecretWordViewListener listener;

    public SignUpSecretWordView(Context context) {
        super(context);
        initViews(context);
    }

    public SignUpSecretWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignUpSecretWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Resources r = getResources();
        final int MARGIN = r.getDimensionPixelSize(R.dimen.sign_up_view_margin);
        setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_sign_up_secret, this, true);
        // Kept as a local; the editor-action listener captures it so that done runs the same click
        // path.
        Button submitButton = (Button)findViewById(R.id.submit_secret_word);
        submitButton.setOnClickListener(this);
        secretWordEntry = (EditText)findViewById(R.id.secret_word);
        secretWordEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done closes the keyboard, submits and returns true to consume the action; other
                // actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(secretWordEntry, secretWordEntry.getContext());
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Returns the text as typed, possibly empty.
     */
    public String getSecretWord() {
        return secretWordEntry.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered, so this is the only id handled; without a listener
        // the tap does nothing.
        switch (v.getId()) {
            case R.id.submit_secret_word:
                if (listener != null) {
                    listener.onSecretWordSubmitted();
                }
                break;
        }
    }

    public void setListener(SignUpSecretWordViewListener listener) {
        this.listener = listener;
    }

    /**
     * The single callback tells the host to read the word and move on.
     */
    public interface SignUpSecretWordViewListener {
        public void onSecretWordSubmitted();
    }
}
