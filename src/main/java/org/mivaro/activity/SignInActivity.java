/*
 * Runs the sign-in screen. It hosts a sign-in fragment in a container and swaps in sign-up,
 * find-church, forgot-password, account-picker, photo and upload fragments as the user acts. A
 * password or Facebook access token goes through an Oauth2TokenTask; a returned token is stored
 * with Authorization, the device is registered for push, and then the user's churches load into an
 * account picker. The chosen account leads to the main feed, to the pending photo upload, or to
 * the visiting screen. Leaving goes through flipToActivity, a card-flip animation that starts the
 * next activity after 2500 ms and finishes this one. onCreate binds the views, clears
 * authorization and sets up the Facebook lifecycle helper, and each onResume reads intent extras
 * to expand the sign-in form or start sign-up.
 */
package org.mivaro.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.BuildConfig;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.content.ChurchPreferenceCollection;
import org.mivaro.content.Oauth2Token;
import org.mivaro.content.Person;
import org.mivaro.fragment.FindChurchFragment;
import org.mivaro.fragment.ForgotPasswordFragment;
import org.mivaro.fragment.SelectAccountFragment;
import org.mivaro.fragment.SignInFormCollapseListener;
import org.mivaro.fragment.SignInFormResetListener;
import org.mivaro.fragment.SignInFragment;
import org.mivaro.fragment.SignInPhotoFragment;
import org.mivaro.fragment.SignUpFragment;
import org.mivaro.fragment.UploadTemporaryProfileImageFragment;
import org.mivaro.fragment.UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchTask;
import org.mivaro.task.ChurchesForUserTask;
import org.mivaro.task.GetChurchPreferencesTask;
import org.mivaro.task.Oauth2TokenTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.IO;
import org.mivaro.utils.Logger;
import org.mivaro.utils.PushUtils;

/**
 * Acts as the listener for SignInFragment callbacks (sign in, sign up, Facebook, visiting, forgot
 * password, progress) and as the activity the temporary profile image fragment calls back into.
 */
public class SignInActivity extends BasePhotoActivity implements
		SignInFragment.SignInFragmentListener, UploadTemporaryProfileImageFragment$TemporaryProfileImageActivity {

	/**
	 * Holds the fragments; loadChurch hides it, and flipToActivity animates it out.
	 */
	View signInFragmentContainer;
	/**
	 * Shown and hidden only through setProgressVisible.
	 */
	View signInProgress;
	/**
	 * Hidden in onCreate and made visible when the flip-in animation of flipToActivity starts.
	 */
	View churchLogoSplash;

	/**
	 * Set in onCreate, either newly created or found by tag after recreation; onBackPressed
	 * compares the container's fragment against it.
	 */
	SignInFragment signInFragment;
	SelectAccountFragment selectAccountFragment;
	/**
	 * Holds the sign-up fragment shown last; loadChurchPreferences sets secretWordRequired on it
	 * right after openSignUpFragment creates it, and onBackPressed lets it take Back first.
	 */
	SignUpFragment signUpFragment;
	private FindChurchFragment findChurchFragment;

	/**
	 * Read from the INVALID_CREDENTIALS extra in onCreate; when true, the stored authorization is
	 * also cleared.
	 */
	private boolean invalidCredentials;
	/**
	 * Becomes true when a result with request code 1 comes back OK, and nothing in this class sets
	 * it back.
	 */
	private boolean imageSelected = false;

	/**
	 * Church id sent with username and password to the token task. It stays null unless onResume
	 * finds ChMS sign-up enabled on the current church or the intent carries
	 * extra_sign_in_church_id.
	 */
	private Integer signUpChurchId;

	/**
	 * Taken from extra_just_visiting in onResume; when true, Back on the sign-in fragment finishes
	 * the activity instead of collapsing the form.
	 */
	private boolean justVisiting = false;

	/**
	 * Receives every lifecycle event and activity result of this activity, so the Facebook session
	 * sees them too.
	 */
	private UiLifecycleHelper lifecycleHelper;

	/**
	 * Stores the person object
	 */
	Person person;

	/**
	 * Facebook session status callback
	 */
	private Session.StatusCallback statusCallback = new SignInActivity.SessionStatusCallback();

	/**
	 * This class provides a session callback for facebook status changes
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Logger.getInstance().debug(SignInActivity.TAG, session.toString());
			// Only an open session with a non-empty access token counts as success; the Facebook
			// token is then exchanged through the same signInWithToken path as password sign-in.
			if (session.isOpened() && !TextUtils.isEmpty(session.getAccessToken())) {
				String facebookToken = session.getAccessToken();
				Oauth2TokenTask tokenTask = new
						Oauth2TokenTask(getResources(), facebookToken);
				signInWithToken(tokenTask);
			} else {
				Logger.getInstance().logException(SignInActivity.TAG, "Unable to sign-in using Facebook", exception);
				Toast.makeText(BaseApplication.getAppContext(), R.string.error_signing_in_with_facebook, Toast.LENGTH_LONG).show();
			}
		}
	}



	/**
	 * Loads a church from the server
	 */
	private void loadChurch(int churchId) {
		// Fetches the church and, once it arrives, opens it in the visiting screen; cancel and
		// error both just hide the progress.
		ChurchTask churchTask = new ChurchTask(churchId);
		churchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			public void onCancel() {
				setProgressVisible(false);
			}
		});
		churchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
			@Override
			public void onTaskComplete(Object result) {
				Church church = (Church) result;
				openJustVisitingChurch(church);
			}
		});
		churchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object result, Exception exception) {
				setProgressVisible(false);
			}
		});
		setProgressVisible(true);
		// The sign-in container is hidden for the duration of the load, and neither the cancel nor
		// the error listener makes it visible again.
		signInFragmentContainer.setVisibility(View.GONE);
		churchTask.execute();
	}

	/**
	 * Stores the requested profile picture and shows the sign-in photo fragment
	 */
	private void openSignInPhotoFragment(String profilePicRequest) {
		// Saves the request under last_profile_pic_request in myAppPrefs; apply() updates the
		// in-memory preferences at once and writes to disk in the background.
		SharedPreferences.Editor editor = BaseApplication.getAppContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE).edit();
		editor.putString("last_profile_pic_request", profilePicRequest);
		editor.apply();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, new SignInPhotoFragment(), SignInPhotoFragment.className);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		// Running the pending transaction now means the photo fragment is attached by the time
		// this method returns.
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Shows the sign-up fragment for the given church, optionally replacing the current back stack entry
	 */
	private void openSignUpFragment(Church church, boolean chmsSignup, boolean replaceCurrent) {
		setProgressVisible(false);
		FragmentManager fragmentManager = getFragmentManager();
		// With replaceCurrent, the top back stack entry is popped synchronously and the new
		// fragment is not pushed, so Back from sign-up skips the screen it replaced.
		if (replaceCurrent) {
			fragmentManager.popBackStackImmediate();
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Animator order is enter, exit, then the two used when the back stack pops.
		fragmentTransaction.setCustomAnimations(R.animator.sign_up_slide_in_right, R.animator.sign_up_slide_out_left,
				R.animator.sign_up_slide_in_left, R.animator.sign_up_slide_out_right);
		signUpFragment = new SignUpFragment();
		signUpFragment.church = church;
		signUpFragment.chmsSignup = chmsSignup;
		fragmentTransaction.replace(
				R.id.container, signUpFragment, SignUpFragment.TAG);
		if (!replaceCurrent) {
			fragmentTransaction.addToBackStack(SignUpFragment.TAG);
		}
		fragmentTransaction.commit();
		// Executes the replace at once, so signUpFragment is attached before a caller such as
		// loadChurchPreferences sets more fields on it.
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Opens the church that the user has chosen to visit in the just visiting activity
	 */
	private void openJustVisitingChurch(Church church) {
		setProgressVisible(false);
		// The church becomes the current account before the switch, so the visiting screen and any
		// later onSignUp or onJustVisiting call find it already loaded.
		BaseApplication.setCurrentAccount(church);
		Intent intent = new Intent(getApplicationContext(), JustVisitingActivity.class);
		intent.putExtra("extra_church_id", church.getId());
		intent.putExtra("extra_just_visiting", true);
		notifyProcessingChanged(false);
		flipToActivity(intent);
	}

	/**
	 * Fetches the church's preferences and then opens sign-up; whether it is a ChMS sign-up comes
	 * from the Church object itself, while the preference result only decides secretWordRequired.
	 */
	private void loadChurchPreferences(Church church, boolean replaceCurrent) {
		final Church finalChurch = church;
		final boolean finalReplaceCurrent = replaceCurrent;
		GetChurchPreferencesTask preferencesTask = new GetChurchPreferencesTask(church.getId());
		preferencesTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
			public void onCancel() {
				setProgressVisible(false);
			}
		});
		preferencesTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			@Override
			public void onError(Object result, Exception exception) {
				setProgressVisible(false);
			}
		});
		preferencesTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
			@Override
			public void onTaskComplete(Object result) {
				boolean chmsSignup = finalChurch.getChmsSignup() != null && finalChurch.getChmsSignup().isEnabled();
				openSignUpFragment(finalChurch, chmsSignup, finalReplaceCurrent);
				// Set after openSignUpFragment so it lands on the fragment instance that method
				// just created and attached.
				signUpFragment.secretWordRequired = ((ChurchPreferenceCollection) result).isApprovalOrCode();
			}
		});
		preferencesTask.execute();
		// Progress is shown while the task runs; openSignUpFragment hides it again on success.
		setProgressVisible(true);
	}

	/**
	 * Opens the main feed, or the temporary profile image upload if a pending profile photo exists
	 */
	private void openFeedOrPendingPhotoUpload() {
		Bitmap bitmap;
		try {
			// The pending photo file name is built from the member id; for example, member 42
			// reads profile_42.bmp. A read failure is logged and treated as no pending photo.
			bitmap = IO.readBitmap(this, String.format("%s_%s.bmp", "profile", Integer.valueOf(person.getId())));
		} catch (IOException ex) {
			Logger.getInstance().logException(TAG,
					"Pending profile photo doesn't exist or cannot be read for member " + person.getId(), ex);
			bitmap = null;
		}
		// Without a pending photo the user goes straight to the main feed; otherwise the upload
		// fragment is pushed so Back returns here.
		if (bitmap == null) {
			flipToActivity(new Intent(getApplicationContext(), MainFeedActivity.class));
		} else {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, new UploadTemporaryProfileImageFragment(),
					UploadTemporaryProfileImageFragment.TAG);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Loads the churches of the signed-in user
	 */
	private void loadChurchesForUser() {
		// The result is cast to a list of Church and handed to the account picker.
		ChurchesForUserTask churchesForUserTask = new ChurchesForUserTask();
		churchesForUserTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
			@Override
			public void onTaskComplete(Object result) {
				// The member picks the account; a single church is chosen by the fragment itself.
				selectAccountFragment = SelectAccountFragment.newInstance((List<Church>) result);
				selectAccountFragment.setListener(new SelectAccountFragment.SelectAccountFragmentListener() {
					@Override
					public void onAccountSelected(final Account account) {
						BaseApplication.setCurrentAccount(account);
						// Stored so openFeedOrPendingPhotoUpload can find the member's id for the
						// pending photo file.
						person = account.getMember();
						// Goes on after the fragment's own transaction, which may still be running. As in
						// AccountsDialog, a member who isn't active opens the visiting screen.
						signInFragmentContainer.post(new Runnable() {
							@Override
							public void run() {
								if (person.isActive()) {
									openFeedOrPendingPhotoUpload();
								} else {
									// Only the church id is passed here, without the
									// extra_just_visiting flag that openJustVisitingChurch adds.
									flipToActivity(new Intent(getApplicationContext(), JustVisitingActivity.class)
											.putExtra("extra_church_id", account.getId()));
								}
							}
						});
					}
				});
				// Committed without executePendingTransactions, unlike the other fragment swaps
				// here, so the picker appears on a later pass of the main thread.
				getFragmentManager().beginTransaction()
						.replace(R.id.container, selectAccountFragment, SelectAccountFragment.className)
						.addToBackStack(null)
						.commit();
			}
		});
		churchesForUserTask.execute();
	}

	/*
	 * CALLBACK OVERRIDES (SIGNIN/SIGNUP)
	 */

	/**
	 * Signs the user in with a token (local or facebook)
	 */
	private void signInWithToken(Oauth2TokenTask task) {
		final SignInActivity activity = this;
		// Puts the form into its signing-in state; a null token or an error resets it, while
		// success leaves it set because the screen moves on.
		signInFragment.setSigningIn(true);
		task.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
			public void onTaskComplete(Object result) {
				final Oauth2Token token = (Oauth2Token) result;
				// A null result means no token came back, and the user is told the server could
				// not be reached.
				if (token != null) {
					Authorization.getInstance(activity).setToken(token);
					CallbackAsyncTask.OnErrorListener onErrorListener = new CallbackAsyncTask.OnErrorListener() {
						@Override
						public void onError(Object result, Exception exception) {
							// handle push notification registration task error
							loadChurchesForUser();
						}
					};
					CallbackAsyncTask.OnTaskCompleteListener onTaskCompleteListener = new CallbackAsyncTask.OnTaskCompleteListener() {
						@Override
						public void onTaskComplete(Object result) {
							// handle push notification registration task completion
							loadChurchesForUser();
						}
					};
					// Churches load whether push registration succeeds or fails, so a registration
					// problem never stops sign-in.
					PushUtils.registerDevice(activity, onErrorListener, onTaskCompleteListener);
				} else {
					signInFragment.setSigningIn(false);
					Toast.makeText(BaseApplication.getAppContext(), R.string.server_could_not_be_reached, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
			public void onError(Object result, Exception exception) {
				signInFragment.setSigningIn(false);
				Toast.makeText(BaseApplication.getAppContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
				// logout of facebook
				Session session = Session.getActiveSession();
				if (session != null) {
					session.closeAndClearTokenInformation();
				}
			}
		});
		task.execute();
	}

	/**
	 * Callback method to launch facebook
	 */
	@Override
	public final void onFacebookSignIn() {
		try {
			Session session = Session.getActiveSession();
			// An opened or closed session cannot be opened again, so a new active session is
			// opened with the public_profile and email permissions; any other state opens the
			// existing session for read with the same permissions and callback.
			if (session.isOpened() || session.isClosed()) {
				Session.openActiveSession(this, true, Arrays.asList("public_profile", "email"), this.statusCallback);
			} else {
				session.openForRead(new Session.OpenRequest(this)
						.setPermissions(Arrays.asList("public_profile", "email"))
						.setCallback(this.statusCallback));
			}
		} catch (Exception ex) {
			// Any exception here is logged and swallowed, so the button does nothing visible.
			Logger.getInstance().logException(TAG, "Exception caught after activity destroyed", ex);
		}
	}

	@Override
	public final void startIntent(Intent intent) {
		// Intents from the sign-in fragment leave through the same flip animation as the rest of
		// this activity.
		flipToActivity(intent);
	}

	/**
	 * Callback method to sign the user in
	 */
	@Override
	public final void onSignIn(String username, String password) {
		// signUpChurchId, which may be null, goes with the credentials.
		Oauth2TokenTask tokenTask = new Oauth2TokenTask(getResources(), username, password, signUpChurchId);
		signInWithToken(tokenTask);
	}

	/**
	 * Sets the visibility of the progress bar
	 */
	@Override
	public final void setProgressVisible(boolean visible) {
		if (visible) {
			signInProgress.setVisibility(View.VISIBLE);
		} else {
			signInProgress.setVisibility(View.GONE);
		}
	}


	/**
	 * Starts sign-up: a build tied to one church (BUILD_CHURCH_ID above zero) goes straight to
	 * that church, and any other build opens the church search first.
	 */
	@Override
	public final void onSignUp() {
		if (BuildConfig.BUILD_CHURCH_ID != null && BuildConfig.BUILD_CHURCH_ID > 0) {
			// If the build's church is already the current account, its name and id are copied
			// into a new Church so loadChurchPreferences gets the type it takes.
			if (BaseApplication.getCurrentAccount() != null &&
					BaseApplication.getCurrentAccount().getId() == BuildConfig.BUILD_CHURCH_ID) {
				// Load sign-up form
				Account church = BaseApplication.getCurrentAccount();
				Church church2 = new Church();
				church2.setName(church.getName());
				church2.setId(church.getId());
				loadChurchPreferences(church2, false);
			} else {
				// Otherwise the church is fetched and made current; with ChMS sign-up enabled its
				// preferences load next, and without it the user is sent to visit the church
				// instead of signing up.
				ChurchTask churchTask = new ChurchTask(BuildConfig.BUILD_CHURCH_ID);
				churchTask.setOnCancelListener(new CallbackAsyncTask.OnCancelListener() {
					public void onCancel() {
						setProgressVisible(false);
					}
				});
				churchTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
					@Override
					public void onTaskComplete(Object result) {
						Church church = (Church) result;
						BaseApplication.setCurrentAccount(church);
						if (church.getChmsSignup() != null && church.getChmsSignup().isEnabled()) {
							loadChurchPreferences(church, false);
						} else {
							Intent intent = new Intent(getApplicationContext(), JustVisitingActivity.class);
							intent.putExtra("extra_church_id", church.getId());
							intent.putExtra("extra_just_visiting", true);
							notifyProcessingChanged(false);
							flipToActivity(intent);
						}
					}
				});
				churchTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
					@Override
					public void onError(Object result, Exception exception) {
						setProgressVisible(false);
					}
				});
				setProgressVisible(true);
				churchTask.execute();
			}
		} else {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.sign_up_slide_in_right, R.animator.sign_up_slide_out_left,
					R.animator.sign_up_slide_in_left, R.animator.sign_up_slide_out_right);
			findChurchFragment = new FindChurchFragment();
			// The listener only records the person the search fragment reports; the fragment
			// handles the rest of the flow.
			findChurchFragment.setListener(new FindChurchFragment.OnChurchActionListener() {
				public void onChurchLoaded(Person loadedPerson) {
					person = loadedPerson;
				}
			});
			fragmentTransaction.replace(
					R.id.container, findChurchFragment, FindChurchFragment.CLASS_NAME);
			fragmentTransaction.addToBackStack(FindChurchFragment.CLASS_NAME);
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Hides the action bar, flips the splash view in while the fragment container flips out, then
	 * starts the intent and finishes this activity so Back does not return to sign-in.
	 */
	public final void flipToActivity(final Intent intent) {
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		final Animator animatorIn = AnimatorInflater.loadAnimator(getApplicationContext(),
				R.animator.card_flip_left_in);
		final Animator animatorOut = AnimatorInflater.loadAnimator(getApplicationContext(),
				R.animator.card_flip_left_out);
		// Both animators must load; the set plays them together on their two target views.
		if (animatorIn != null && animatorOut != null) {
			AnimatorSet flipAnimatorSet = null;
			animatorIn.setTarget(churchLogoSplash);
			animatorIn.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animator) {
					churchLogoSplash.setVisibility(View.VISIBLE);
				}
			});

			animatorOut.setTarget(signInFragmentContainer);
			flipAnimatorSet = new AnimatorSet();
			flipAnimatorSet.playTogether(animatorIn, animatorOut);
			flipAnimatorSet.start();

			// The start is scheduled 2500 ms out on the splash view's handler, separately from the
			// animation's own end.
			churchLogoSplash.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
					finish();
				}
			}, 2500);
		}
	}


	/**
	 * Opens the Just Visiting form to allow people to view church information on a given church
	 */
	@Override
	public final void onJustVisiting() {
		// Self-hosted just visiting
		if (BuildConfig.BUILD_CHURCH_ID != null && BuildConfig.BUILD_CHURCH_ID > 0) {
			// When the build's church is already the current account, it is cast to Church and
			// opened with no network call; otherwise it is fetched by id first.
			if (BaseApplication.getCurrentAccount() != null &&
					BaseApplication.getCurrentAccount().getId() == BuildConfig.BUILD_CHURCH_ID) {
				// Load just visiting
				Church church = (Church) BaseApplication.getCurrentAccount();
				openJustVisitingChurch(church);
			} else {
				loadChurch(BuildConfig.BUILD_CHURCH_ID);
			}
		} else {
			// Builds without a fixed church show the church search with the same slide animations
			// and back stack tag as sign-up.
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.sign_up_slide_in_right, R.animator.sign_up_slide_out_left,
					R.animator.sign_up_slide_in_left, R.animator.sign_up_slide_out_right);
			findChurchFragment = new FindChurchFragment();
			findChurchFragment.setListener(new FindChurchFragment.OnChurchActionListener() {
				@Override
				public void onChurchLoaded(Person routedPerson) {
					person = routedPerson;
				}
			});
			fragmentTransaction.replace(
					R.id.container, findChurchFragment,
					FindChurchFragment.CLASS_NAME);
			fragmentTransaction.addToBackStack(FindChurchFragment.CLASS_NAME);
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Launches the forgot password fragment
	 */
	@Override
	public final void onForgotPassword() {
		// Pushes the forgot-password fragment onto the back stack with the slide animations, so
		// Back returns to the sign-in form.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.sign_up_slide_in_right, R.animator.sign_up_slide_out_left,
				R.animator.sign_up_slide_in_left, R.animator.sign_up_slide_out_right);
		ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
		fragmentTransaction.replace(
				R.id.container, forgotPasswordFragment,
				ForgotPasswordFragment.CLASS_NAME);
		fragmentTransaction.addToBackStack(ForgotPasswordFragment.CLASS_NAME);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	/*
	 * GETTERS
	 */

	public boolean hasInvalidCredentials() {
		return invalidCredentials;
	}

	public boolean isImageSelected() {
		return imageSelected;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1: OK sets imageSelected, and cancel passes 2 to notifyPhotoUpdated.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			imageSelected = true;
		}
		if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
			notifyPhotoUpdated(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed to the Facebook helper, which is how a login started in
		// onFacebookSignIn completes.
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * ACTIVITY LIFECYCLE
	 */

	/**
	 * This method is called when the person presses the 'Back' button.
	 */
	@Override
	public void onBackPressed() {
		// Check if sign up fragment is resting on the container from the search church process.
		FragmentManager fragmentManager = getFragmentManager();
		// Back is handled in order: sign-up's own step back, the sign-in form, the photo fragment,
		// the back stack, and finally the default.
		if (fragmentManager != null) {
			Fragment container = fragmentManager.findFragmentById(R.id.container);
			// An empty container falls straight through to the default Back.
			if (container == null) {
				super.onBackPressed();
				return;
			}
			// goBack() returning true means the sign-up fragment handled Back itself, such as
			// stepping back inside its form.
			if (container.equals(signUpFragment) && signUpFragment.goBack()) {
				return;
			}
			if (container.equals(this.signInFragment)) {
				if (!this.justVisiting) {
					SignInFragment form = this.signInFragment;
					// An expanded form is collapsed instead of leaving; Back during an animation
					// is swallowed so two collapses never overlap.
					if (form.formExpanded) {
						// collapse the expanded sign-in form unless it is already animating
						if (!form.animating) {
							ArrayList<Animator> animators = new ArrayList<>();
							// The form panel rises from its anchor Y to the username field's Y
							// over 500 ms.
							ObjectAnimator panelMove = ObjectAnimator.ofFloat(form.formPanel, View.Y,
									form.formPanelAnchor.getY(), form.usernameField.getY());
							panelMove.setDuration(500L);
							animators.add(panelMove);
							ObjectAnimator firstInputMove = ObjectAnimator.ofFloat(form.usernameField, View.X,
									form.usernameStartX, form.inputExitX * 1.25F);
							firstInputMove.setDuration(Math.round(500.0F));
							animators.add(firstInputMove);
							ObjectAnimator firstInputFade = ObjectAnimator.ofFloat(form.usernameField, View.ALPHA, 1.0F, 0.0F);
							firstInputFade.setDuration(500L);
							animators.add(firstInputFade);
							ObjectAnimator secondInputMove = ObjectAnimator.ofFloat(form.passwordField, View.X,
									form.passwordStartX, form.inputExitX);
							secondInputMove.setDuration(Math.round(625.0));
							animators.add(secondInputMove);
							ObjectAnimator secondInputFade = ObjectAnimator.ofFloat(form.passwordField, View.ALPHA, 1.0F, 0.0F);
							secondInputFade.setDuration(500L);
							animators.add(secondInputFade);
							ObjectAnimator actionsFade = ObjectAnimator.ofFloat(form.formActions, View.ALPHA, 1.0F, 0.0F);
							actionsFade.setDuration(500L);
							animators.add(actionsFade);
							ObjectAnimator footerFade = ObjectAnimator.ofFloat(form.formFooter, View.ALPHA, 1.0F, 0.0F);
							footerFade.setDuration(500L);
							animators.add(footerFade);
							ObjectAnimator headerFade = ObjectAnimator.ofFloat(form.headerView, View.ALPHA, 0.0F, 1.0F);
							headerFade.setDuration(500L);
							animators.add(headerFade);
							ObjectAnimator headerMove = ObjectAnimator.ofFloat(form.headerView, View.Y,
									form.headerView.getTop() - form.headerView.getHeight(), form.headerView.getTop());
							headerMove.setDuration(500L);
							animators.add(headerMove);
							ObjectAnimator bottomFade = ObjectAnimator.ofFloat(form.bottomView, View.ALPHA, 1.0F, 0.0F);
							bottomFade.setDuration(500L);
							animators.add(bottomFade);
							ObjectAnimator bottomMove = ObjectAnimator.ofFloat(form.bottomView, View.Y,
									form.bottomView.getTop(), form.bottomView.getBottom());
							bottomMove.setDuration(500L);
							animators.add(bottomMove);
							// midY is halfway between logoTopY and the logo anchor; for example,
							// logoTopY 100 and an anchor at 300 give 200.
							float midY = form.logoTopY + (form.logoAnchor.getY() - form.logoTopY) / 2.0F;
							AnimatorSet flipOutSet = new AnimatorSet();
							flipOutSet.setDuration(250L);
							flipOutSet.setInterpolator(new AccelerateInterpolator());
							flipOutSet.play(ObjectAnimator.ofFloat(form.expandedLogo, View.Y, form.logoAnchor.getY(), midY));
							// The expanded logo turns from 360 to 270 degrees, edge-on, while
							// moving to midY in 250 ms; after a 250 ms delay the collapsed logo
							// turns from 90 to 0 degrees and moves on to logoTopY, so one logo
							// replaces the other like a card flip.
							flipOutSet.play(ObjectAnimator.ofFloat(form.expandedLogo, View.ROTATION_Y, 360.0F, 270.0F));
							// SignInFormCollapseListener gets the flip-out events, and
							// SignInFormResetListener gets those of the whole collapse.
							flipOutSet.addListener(new SignInFormCollapseListener(form));
							AnimatorSet flipInSet = new AnimatorSet();
							flipInSet.setDuration(250L);
							flipInSet.setStartDelay(250L);
							flipInSet.setInterpolator(new DecelerateInterpolator());
							flipInSet.play(ObjectAnimator.ofFloat(form.collapsedLogo, View.Y, midY, form.logoTopY));
							flipInSet.play(ObjectAnimator.ofFloat(form.collapsedLogo, View.ROTATION_Y, 90.0F, 0.0F));
							AnimatorSet collapseSet = new AnimatorSet();
							collapseSet.play(flipOutSet);
							collapseSet.play(flipInSet);
							// All pieces start together, and only flipInSet's start delay staggers
							// the second half of the flip.
							collapseSet.playTogether(animators.toArray(new Animator[animators.size()]));
							collapseSet.addListener(new SignInFormResetListener(form));
							collapseSet.start();
						}
						return;
					}
				}
				// On the sign-in fragment with the form not expanded, or in the visiting flow,
				// Back finishes the activity.
				finish();
				return;
			}
			SignInPhotoFragment signInPhotoFragment = null;
			if (fragmentManager.findFragmentByTag(SignInPhotoFragment.className) != null) {
				signInPhotoFragment = (SignInPhotoFragment) fragmentManager.findFragmentByTag(SignInPhotoFragment.className);
			}
			// Whenever a photo fragment is found by tag, Back goes to the feed through it instead
			// of popping the back stack.
			if (signInPhotoFragment != null) {
				// GO HOME
				signInPhotoFragment.finishAndGoToFeed();
				return;
			}
			// pop back stack
			if (fragmentManager.popBackStackImmediate()) {
				return;
			}
			SelectAccountFragment selectAccountFragment = null;
			if (fragmentManager.findFragmentByTag(SelectAccountFragment.className) != null) {
				selectAccountFragment = (SelectAccountFragment) fragmentManager.findFragmentByTag(SelectAccountFragment.className);
			}
			if (selectAccountFragment != null) {
				SelectAccountFragment.isSelectionLocked();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the window background; the layout's own background image is set further down.
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_sign_in);
		signInFragmentContainer = findViewById(R.id.sign_in_fragment_container);
		signInProgress = findViewById(R.id.sign_in_progress);
		churchLogoSplash = findViewById(R.id.church_logo_splash);
		// Hidden until flipToActivity's flip-in animation starts.
		churchLogoSplash.setVisibility(View.GONE);

		signUpChurchId = null;

		// Any Facebook session left over is closed and its token cleared, so each visit to this
		// screen starts signed out of Facebook.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}

		// Created with no status callback; onFacebookSignIn passes statusCallback when it opens a
		// session.
		lifecycleHelper = new UiLifecycleHelper(this, null);
		lifecycleHelper.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		// Extras may be null; the exception that follows is caught and logged only at debug level.
		try {
			this.invalidCredentials = extras.getBoolean("INVALID_CREDENTIALS", false);
			if (this.invalidCredentials) {
				Authorization authorization = Authorization.getInstance(this);
				authorization.clear();
			}
		} catch (Exception ex) {
			Logger.getInstance().debug("org.mivaro.activity.SignInActivity", "expected exception");
		}

		// Stored authorization is cleared unless the launch intent carries extra_exit.
		if (extras == null || !extras.containsKey("extra_exit")) {
			// deauthorize the person unless launched with the exit extra
			Authorization authorization = Authorization.getInstance(this);
			authorization.clear();
		}

		// Only on first creation; after recreation the fragment manager restores the container,
		// and the signInFragment field is taken from it by tag.
		if (savedInstanceState == null) {
			// Create and display the sign-in fragment
			this.signInFragment = new SignInFragment();
			getFragmentManager().
					beginTransaction().
					add(R.id.container, this.signInFragment, SignInFragment.className)
					.addToBackStack(null)
					.commit();
		} else {
			this.signInFragment = (SignInFragment) getFragmentManager().findFragmentByTag(SignInFragment.className);
		}

		ImageView imageView = (ImageView) findViewById(R.id.sign_in_background);
		// The background image view is handed to the base photo activity to fill.
		setActivityBackground(imageView);

		PushUtils.checkPlayServices(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	/**
	 * Called when this activity's view appears on the screen
	 */
	@Override
	public void onResume() {
		super.onResume();

		lifecycleHelper.onResume();

		// The listener is set again on every resume so that a fragment restored by the manager
		// calls back into this instance.
		if (this.signInFragment != null) {
			this.signInFragment.setSignInFragmentListener(this);
		}

		Intent intent = getIntent();

		// flag activity as closing if exit extra is set
		Bundle bundle = intent.getExtras();
		// finish() does not return early, so the rest of onResume still runs after it.
		if (bundle != null && bundle.getBoolean("extra_exit")) {
			finish();
		}

		// determine if opening just visiting flow or sign in / sign up flow
		if (intent.hasExtra("extra_just_visiting")) {
			this.justVisiting = intent.getBooleanExtra("extra_just_visiting", false);
		}

		Church church = null;
		// The current account is cast to Church, and ChMS sign-up on it makes its id the church id
		// for password sign-in.
		if (BaseApplication.getCurrentAccount() != null) {
			church = (Church) BaseApplication.getCurrentAccount();
			if (church.getChmsSignup() != null && church.getChmsSignup().isEnabled()) {
				// set sign up church id if flagged as sign up for church membership
				this.signUpChurchId = church.getId();
			}
		}

		// open sign-in form, if requested
		if (intent.hasExtra("extra_sign_in")) {
			if (intent.hasExtra("extra_sign_in_church_id")) {
				// The intent's church id takes over from the one found on the current account;
				// getIntExtra yields 0 if the extra holds no int.
				this.signUpChurchId = intent.getIntExtra("extra_sign_in_church_id", 0);
			}
			if (this.signInFragment != null) {
				// The form is marked expanded before animateFormSwitch(0) runs.
				this.signInFragment.formExpanded = true;
				this.signInFragment.animateFormSwitch(0);
			}
		}
		// open sign-up form, if requested
		else if (intent.hasExtra("extra_sign_up")) {
			// Handled once: a resume after the photo picker keeps the sign-up where it is.
			intent.removeExtra("extra_sign_up");
			// With extra_use_current_church and a current church, sign-up for that church replaces
			// the top back stack entry; otherwise onSignUp chooses the church.
			if (intent.hasExtra("extra_use_current_church") && church != null) {
				loadChurchPreferences(church, true);
			} else {
				onSignUp();
			}
		}
	}

	/**
	 * Called before the activity is destroyed, in case the information needs to be saved
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Facebook helper saves its session state into the same bundle.
		lifecycleHelper.onSaveInstanceState(outState);
	}

	/**
	 * Changes only the stored flag, without the authorization clearing that onCreate does when the
	 * flag comes from the intent.
	 */
	public void setHasInvalidCredentials(boolean hasInvalidCredentials) {
		this.invalidCredentials = hasInvalidCredentials;
	}
}
