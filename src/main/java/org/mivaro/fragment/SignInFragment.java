/*
 * Drives a sign-in screen whose first sign-in tap animates from a collapsed state, with the logo
 * on the username row and a sign-up button, to an expanded form with username and password fields,
 * a Facebook button, a separator and a forgot-password link. onCreateView binds the views,
 * forwards each tap to a SignInFragmentListener set by the host, records resting positions on the
 * first pre-draw and re-pins moved views on every layout pass. animateFormSwitch runs the expand
 * animation, and SignInFormResetListener and SignInFormCollapseListener reverse it through the
 * same public fields. The shared flags formExpanded and animating decide what a sign-in tap and a
 * layout pass do.
 */
package org.mivaro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.table.pillarbiblefellowship.R;
import org.mivaro.BuildConfig;
import org.mivaro.activity.SignInActivity;
import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.KeyboardUtils;

public class SignInFragment extends Fragment {
    public static final String className = SignInFragment.class.getSimpleName();

    /**
     * May be null; every tap handler checks it at click time, so taps made before
     * setSignInFragmentListener do nothing.
     */
    SignInFragmentListener listener;

    public View logo, logoSpacer;
    public View forgotPasswordView;
    public View justVisitingView;
    public EditText usernameField;
    public EditText passwordField;
    public View orCircle;
    View signInButton;
    public View signUpButton;
    public View facebookWrapper;
    View signUpSpacer;
    public View facebookSpacer;
    private View progressView;

    /**
     * Full display width in pixels, used as the off-screen X the username field enters from; the
     * password field starts at 1.5 times it.
     */
    public int screenWidth;
    private int screenHeight;
    private View contentWrapper;
    public View invalidCredentialsView;
    /**
     * Resting positions captured on the first pre-draw; the expand animation ends the fields at
     * these X values and starts the sign-up flip from this Y.
     */
    public float usernameStartX;
    public float passwordStartX;
    public float signUpSpacerStartY;
    /**
     * False while the collapsed layout shows; the first sign-in tap sets it, the reset listener
     * clears it, and each layout pass uses it to pick the logo's Y.
     */
    public boolean formExpanded = false;
    private boolean pendingState = false;
    /**
     * True from the start to the end of a form animation; while set, the global layout listener
     * leaves the logo and Facebook button where the animators put them.
     */
    public boolean animating = false;
    /**
     * The views SignInActivity's collapse animation (Back on the expanded form) moves, by the role
     * they play there: the logo is the panel that returns from its expanded anchor to the username
     * row, the Facebook button and the sign-up button are the two faces of the card that flips
     * back, the just-visiting link is the header that returns, and the views the expand faded in
     * fade out again. All are set in onCreateView; logoTopY, the sign-up button's resting Y, is
     * set on the first pre-draw.
     */
    public View formPanel, formPanelAnchor, expandedLogo, collapsedLogo, logoAnchor;
    public View headerView, bottomView, formActions, formFooter;
    public float logoTopY;
    /**
     * The X the fields leave to when the form collapses, the same off-screen X they enter from.
     */
    public float inputExitX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs again whenever the view is recreated, so each new view starts collapsed with empty
        // fields.
        final View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        formExpanded = false;

        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (EditText) view.findViewById(R.id.password);
        // The fields stay unclickable until an expand animation ends or the failed sign-in restore
        // enables them.
        usernameField.setClickable(false);
        passwordField.setClickable(false);
        ((EditText)usernameField).setText("");
        ((EditText)passwordField).setText("");
        ((EditText)passwordField).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action hides the keyboard and submits through the sign-in
                // button's own click handler, so it passes the same validation; any other action
                // returns false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    KeyboardUtils.hideKeyboard(passwordField, passwordField.getContext());
                    signInButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        progressView = view.findViewById(R.id.progress);
        contentWrapper = view.findViewById(R.id.content_wrapper);
        // Needs progressView and contentWrapper found just above; starts with the form showing and
        // the spinner gone.
        setSigningIn(false);

        // Read from the application context's resources, so these are the display's pixel size,
        // not the size of this view.
        Resources resources = BaseApplication.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        facebookSpacer = view.findViewById(R.id.facebook_spacer);
        signUpSpacer = view.findViewById(R.id.sign_up_spacer);
        invalidCredentialsView = view.findViewById(R.id.invalid_credentials);
        orCircle = view.findViewById(R.id.circle_or);
        logo = view.findViewById(R.id.logo);
        logoSpacer = view.findViewById(R.id.logo_spacer);
        forgotPasswordView = view.findViewById(R.id.forgot_password);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgotPassword();
                }
            }
        });

        justVisitingView = view.findViewById(R.id.just_visiting);
        justVisitingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onJustVisiting();
                }
            }
        });

        signInButton = view.findViewById(R.id.sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only expands; formExpanded is set right after the animation
                // starts, so the next tap validates and submits.
                if (!formExpanded) {
                    animateFormSwitch(500);
                    formExpanded = true;
                } else {
                    // Both fields are checked so each empty one gets an error border and each
                    // filled one a normal border; e.g. username "a" with a blank password marks
                    // only the password and shows the blank-parameters message.
                    boolean error = false;
                    if (((EditText)usernameField).getText().length() == 0) {
                        usernameField.setBackgroundResource(R.drawable.button_border_error);
                        error = true;
                    } else {
                        usernameField.setBackgroundResource(R.drawable.button_border);
                    }

                    if (((EditText)passwordField).getText().length() == 0) {
                        passwordField.setBackgroundResource(R.drawable.button_border_error);
                        error = true;
                    } else {
                        passwordField.setBackgroundResource(R.drawable.button_border);
                    }

                    if (error) {
                        // Found through the activity's view tree; its text is replaced with the
                        // blank-parameters string before it is shown.
                        TextView textView = (TextView) getActivity().findViewById(R.id.invalid_credentials);
                        textView.setText(getResources().getString(R.string.blank_parameters));
                        textView.setVisibility(View.VISIBLE);
                    }

                    if (!error) {
                        // Hides the keyboard before the listener is called; the text is passed
                        // untrimmed, so input made only of spaces has a nonzero length and is
                        // submitted.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(signInButton.getWindowToken(), 0);

                        EditText user = (EditText) getActivity().findViewById(R.id.username);
                        EditText pass = (EditText) getActivity().findViewById(R.id.password);

                        String email = user.getText().toString();
                        String password = pass.getText().toString();
                        if (listener != null) {
                            listener.onSignIn(email, password);
                        }
                    }
                }
            }
        });

        signUpButton = view.findViewById(R.id.sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignUp();
                }
            }
        });

        facebookWrapper = view.findViewById(R.id.facebook_wrapper);
        facebookWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFacebookSignIn();
                }
            }
        });

        // Role aliases read by the activity's collapse code; each is the same view object as its
        // original field, so moving one moves the other.
        formPanel = logo;
        formPanelAnchor = logoSpacer;
        expandedLogo = facebookWrapper;
        collapsedLogo = signUpButton;
        logoAnchor = facebookSpacer;
        headerView = justVisitingView;
        bottomView = forgotPasswordView;
        formActions = orCircle;
        formFooter = invalidCredentialsView;
        // The same X the username field enters from in animateFormSwitch.
        inputExitX = screenWidth;

        if (view.getViewTreeObserver() != null) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs once: it removes itself first, then records positions after layout but
                    // before any animator has moved the views; returning true lets this frame
                    // draw.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                        usernameStartX = usernameField.getX();
                        passwordStartX = passwordField.getX();
                        signUpSpacerStartY = signUpSpacer.getY();
                        // The sign-up button's resting Y, which is also where the expand flip
                        // begins.
                        logoTopY = signUpSpacerStartY;
                    return true;
                }
            });

            // Never removed, so it runs after every layout pass for as long as the view exists.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // After a failed sign-in, show the expanded form with the fields marked as invalid
                    if (getActivity() instanceof SignInActivity && ((SignInActivity) getActivity()).hasInvalidCredentials()) {

                        invalidCredentialsView.setVisibility(View.VISIBLE);
                        usernameField.setBackgroundResource(R.drawable.button_border_error);
                        passwordField.setBackgroundResource(R.drawable.button_border_error);

                        signInButton.setVisibility(View.VISIBLE);
                        signUpButton.setVisibility(View.GONE);
                        justVisitingView.setVisibility(View.GONE);

                        usernameField.setVisibility(View.VISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        orCircle.setVisibility(View.VISIBLE);
                        facebookWrapper.setVisibility(View.VISIBLE);
                        forgotPasswordView.setVisibility(View.VISIBLE);

                        usernameField.setClickable(true);
                        passwordField.setClickable(true);
                        signInButton.setClickable(true);
                        signUpButton.setClickable(true);
                        facebookWrapper.setClickable(true);
                        animating = false;

                        // Marked expanded so the next sign-in tap validates, and the activity's
                        // flag is cleared so later layout passes skip this restore.
                        formExpanded = true;
                        ((SignInActivity) getActivity()).setHasInvalidCredentials(false);
                    }

                    // setY works through translation, so a layout pass that moves a view's top
                    // would shift it; this re-pins the Facebook button to its spacer and the logo
                    // to the expanded or collapsed anchor, and it is skipped mid-animation so it
                    // does not fight the animators.
                    if (!animating) {
                        if (facebookWrapper.getVisibility() == View.VISIBLE) {
                            facebookWrapper.setY(facebookSpacer.getY());
                        }
                        if (formExpanded) {
                            logo.setY(logoSpacer.getY());
                        } else {
                            logo.setY(usernameField.getY());
                        }

                    }
                }
            });
        }

        // Show the church's own logo when signed in to the church this build belongs to
        if (BuildConfig.CHURCH_ID != null && BuildConfig.CHURCH_ID.intValue() > 0) {
            Account account = BaseApplication.getCurrentAccount();
            if (account != null && account.getId() == BuildConfig.CHURCH_ID.intValue()) {
                if (account instanceof Church) {
                    Church church = (Church) account;
                    // A null or empty light logo leaves the image from the layout; the cast
                    // requires logo to be an ImageView.
                    if (church.getLogoLight() != null && !church.getLogoLight().isEmpty()) {
                        ImageLoader.getInstance().display(church.getLogoLight(), (ImageView)logo);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Taps read the listener at click time, so this works whether it is called before or after
     * onCreateView.
     */
    public void setSignInFragmentListener(SignInFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Shows exactly one of the form content and the progress view; both are found in onCreateView,
     * so this must not run before it.
     */
    public void setSigningIn(final boolean signInState) {
        if (signInState) {
            contentWrapper.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            contentWrapper.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host; onSignIn receives the raw field text, and the other callbacks carry
     * no data.
     */
    public interface SignInFragmentListener {
        public void onSignIn(String name, String password);
        public void onSignUp();
        public void onFacebookSignIn();
        public void onJustVisiting();
        public void onForgotPassword();
    }

    // Slides in the credential fields and flips the sign-up button over into the Facebook button
    public final void animateFormSwitch(final int duration) {
        // Every animator collected here starts together with the flip sets in one AnimatorSet.
        ArrayList<Animator> changes = new ArrayList<Animator>();

        // Moves the logo from the username field's Y to the logo spacer's Y, the same two
        // positions the layout listener pins it to when collapsed and expanded.
        ObjectAnimator logoAnim = ObjectAnimator.ofFloat(logo, View.Y, usernameField.getY(), logoSpacer.getY());
        logoAnim.setDuration(duration);
        changes.add(logoAnim);

        // Starts at the screen's right edge, fully off-screen, and ends at the X recorded on
        // pre-draw, so this must not run before the first draw.
        final ObjectAnimator usernameEnter = ObjectAnimator.ofFloat(usernameField, View.X, screenWidth, usernameStartX);
        usernameEnter.setDuration(duration);
        changes.add(usernameEnter);

        ObjectAnimator usernameAlphaEnter = ObjectAnimator.ofFloat(usernameField, View.ALPHA, 0.0f, 1.0f);
        usernameAlphaEnter.setDuration(duration);
        changes.add(usernameAlphaEnter);

        // The password field starts further out and takes a quarter longer, so it trails the
        // username field; with duration 500 on a 1080-pixel screen it slides from X 1620 over 625
        // ms.
        long passwordDuration = Math.round(duration * 1.25);
        ObjectAnimator passwordEnter = ObjectAnimator.ofFloat(passwordField, View.X, screenWidth * 1.5f, passwordStartX);
        passwordEnter.setDuration(passwordDuration);
        changes.add(passwordEnter);

        // Fades in over the base duration, so the password field is opaque before it stops
        // sliding.
        ObjectAnimator passwordAlphaEnter = ObjectAnimator.ofFloat(passwordField, View.ALPHA, 0.0f, 1.0f);
        passwordAlphaEnter.setDuration(duration);
        changes.add(passwordAlphaEnter);

        ObjectAnimator orAlphaEnter = ObjectAnimator.ofFloat(orCircle, View.ALPHA, 0.0f, 1.0f);
        orAlphaEnter.setDuration(duration);
        changes.add(orAlphaEnter);

        // The just-visiting link fades out while sliding up by its own height from its layout top,
        // and becomes GONE once the whole set ends.
        ObjectAnimator justVisitingAlpha = ObjectAnimator.ofFloat(justVisitingView, View.ALPHA, 1.0f, 0.0f);
        justVisitingAlpha.setDuration(duration);
        changes.add(justVisitingAlpha);

        ObjectAnimator justVisitingYExit = ObjectAnimator.ofFloat(justVisitingView, View.Y, justVisitingView.getTop(), justVisitingView.getTop() - justVisitingView.getHeight());
        justVisitingYExit.setDuration(duration);
        changes.add(justVisitingYExit);

        ObjectAnimator forgotPasswordAlpha = ObjectAnimator.ofFloat(forgotPasswordView, View.ALPHA, 0.0f, 1.0f);
        forgotPasswordAlpha.setDuration(duration);
        changes.add(forgotPasswordAlpha);

        // The forgot-password link rises into place from one height below its layout top while
        // fading in.
        ObjectAnimator forgotPasswordYEnter = ObjectAnimator.ofFloat(forgotPasswordView, View.Y, forgotPasswordView.getTop() + forgotPasswordView.getHeight(), forgotPasswordView.getTop());
        forgotPasswordYEnter.setDuration(duration);
        changes.add(forgotPasswordYEnter);

        // Midpoint between the sign-up button's resting Y and the Facebook spacer, where the flip
        // changes face; e.g. 800 and 1000 give 900.
        float halfY = signUpSpacerStartY + ((facebookSpacer.getY() - signUpSpacerStartY) / 2f);
        AnimatorSet signUpAnimation = new AnimatorSet();
        // First half of the flip: over half the duration (integer division, so 500 gives 250 ms)
        // the sign-up button accelerates to halfY while turning edge-on at 90 degrees.
        signUpAnimation.setDuration(duration / 2);
        signUpAnimation.setInterpolator(new AccelerateInterpolator());
        signUpAnimation.play(ObjectAnimator.ofFloat(signUpButton, View.Y, signUpSpacerStartY, halfY));
        signUpAnimation.play(ObjectAnimator.ofFloat(signUpButton, View.ROTATION_Y, 0.0f, 90.0f));
        signUpAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At edge-on the swap cannot be seen: the Facebook button appears and the sign-up
                // button leaves the layout.
                facebookWrapper.setVisibility(View.VISIBLE);
                signUpButton.setVisibility(View.GONE);
            }
        });

        // Second half, delayed by the same half duration so it begins as the first ends; the
        // Facebook button turns from 270 to 360 degrees, edge-on to facing, decelerating down to
        // its spacer.
        AnimatorSet facebookAnimation = new AnimatorSet();
        facebookAnimation.setDuration(duration / 2);
        facebookAnimation.setStartDelay(duration / 2);
        facebookAnimation.setInterpolator(new DecelerateInterpolator());
        facebookAnimation.play(ObjectAnimator.ofFloat(facebookWrapper, View.Y, halfY, facebookSpacer.getY()));
        facebookAnimation.play(ObjectAnimator.ofFloat(facebookWrapper, View.ROTATION_Y, 270.0f, 360.0f));

        // play and playTogether both add animators that start when the set starts; the only
        // ordering comes from the Facebook half's start delay.
        AnimatorSet overallAnimation = new AnimatorSet();
        overallAnimation.play(signUpAnimation);
        overallAnimation.play(facebookAnimation);

        overallAnimation.playTogether(changes.toArray(new Animator[changes.size()]));
        overallAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes the faded link and re-enables taps; formExpanded was already set by the
                // sign-in click handler.
                justVisitingView.setVisibility(View.GONE);
                usernameField.setClickable(true);
                passwordField.setClickable(true);
                signInButton.setClickable(true);
                signUpButton.setClickable(true);
                facebookWrapper.setClickable(true);
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Makes the entering views visible and blocks every form tap, and sets animating
                // so layout passes do not re-pin views mid-flight.
                forgotPasswordView.setVisibility(View.VISIBLE);
                orCircle.setVisibility(View.VISIBLE);
                usernameField.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.VISIBLE);
                usernameField.setClickable(false);
                passwordField.setClickable(false);
                signInButton.setClickable(false);
                signUpButton.setClickable(false);
                facebookWrapper.setClickable(false);
                animating = true;
            }
        });
        overallAnimation.start();
    }
}
