/*
 * Builds a padded, light-grey drawer that invites a visitor to sign in or sign up, and forwards
 * clicks on those two buttons to a listener. The constructor inflates the content into this scroll
 * view and sets the view's own layout params, so a parent that adds it gets it at full size.
 * Callers may hide either button, and may fill or wire the promo texts, after construction.
 */
package org.mivaro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;

public class JustVisitingDrawerView extends ScrollView implements View.OnClickListener {
    private ImageView avatarView;
    private TextView promoText, promoSubText;
    private JustVisitingDrawerView$JustVisitingDrawerListener listener;

    public JustVisitingDrawerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_just_visiting_drawer, this, true);

        avatarView = (ImageView) findViewById(R.id.profile_avatar);
        promoText = (TextView) findViewById(R.id.promo_text);
        promoSubText = (TextView) findViewById(R.id.promo_sub_text);

        //Sign-in and sign-up buttons
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_up_button).setOnClickListener(this);

        //Set the layout params to match parent
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Set here so that the view fills its parent even when it is added without explicit
        // params.
        this.setLayoutParams(layoutParams);

        //Set the layout padding
        int padding = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_padding);
        setPadding(padding, padding, padding, padding);

        setBackgroundColor(0xFFDDDDDD);
    }

    /**
     * The buttons are looked up on each call rather than kept in fields; GONE also removes them
     * from the layout.
     */
    public final void hideSignInButton() {
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
    }

    public final void hideSignUpButton() {
        findViewById(R.id.sign_up_button).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored when no listener has been set, and any other view id falls through.
        switch(view.getId()) {
            case R.id.sign_in_button:
                if (listener != null) listener.onSignInClicked();
                break;
            case R.id.sign_up_button:
                if (listener != null) listener.onSignUpClicked();
                break;
        }
    }

    public void setListener(JustVisitingDrawerView$JustVisitingDrawerListener listener) {
        this.listener = listener;
    }

    public void setPromoSubText(String promoSubText) {
        this.promoSubText.setText(promoSubText);
    }

    public void setPromoSubTextOnClickListener(OnClickListener listener) {
        this.promoSubText.setOnClickListener(listener);
    }

    public void setPromoText(String promoText) {
        this.promoText.setText(promoText);
    }

}
