/*
 * Runs a new member's sign-up for one church, either through email, name and password and an
 * optional secret word step shown in one layout, or through Facebook login, and then builds the
 * signed-in state. Each path creates the account with a server task, fetches an OAuth2 token,
 * registers the device for push, reloads the church to get its member and asks the host activity
 * for a profile photo. Forward steps push a Transition onto a stack that goBack pops to slide
 * back. Error handlers reset the views, toast the message and close any Facebook session. The
 * public church field must be set before onCreateView runs. onStop cancels the church, member,
 * Facebook and file-save tasks.
 */
package org.mivaro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.codehaus.jackson.JsonNode;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.BasePhotoActivity;
import org.mivaro.activity.JustVisitingActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.SignInActivity;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Account;
import org.mivaro.content.Church;
import org.mivaro.content.CreateMember;
import org.mivaro.content.LocationStream;
import org.mivaro.content.LocationType;
import org.mivaro.content.Oauth2Token;
import org.mivaro.content.Person;
import org.mivaro.task.CallbackAsyncTask.OnCancelListener;
import org.mivaro.task.CallbackAsyncTask.OnErrorListener;
import org.mivaro.task.CallbackAsyncTask.OnTaskCompleteListener;
import org.mivaro.task.ChurchTask;
import org.mivaro.task.CreateAccountWithFacebookRequest;
import org.mivaro.task.CreateMemberTask;
import org.mivaro.task.Oauth2TokenTask;
import org.mivaro.task.SaveFileToDiskTask;
import org.mivaro.task.Target;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.KeyboardUtils;
import org.mivaro.utils.Logger;
import org.mivaro.utils.PushUtils;
import org.mivaro.widget.SignUpEmailView;
import org.mivaro.widget.SignUpEmailView.SignUpEmailViewListener;
import org.mivaro.widget.SignUpNameView;
import org.mivaro.widget.SignUpNameView.SignUpNameViewListener;
import org.mivaro.widget.SignUpSecretWordView;
import org.mivaro.widget.SignUpSecretWordView.SignUpSecretWordViewListener;

/**
 * createFilebin and updateProfile, used in onPhotoReady, are inherited from the superclass, which
 * also declares onProcessingChanged and onPhotoReady.
 */
public class SignUpFragment extends BasePhotoFragment {
	public static final String TAG = SignUpFragment.class.getName();

	/**
	 * Held in a field so onStop can cancel the church reload and drop it.
	 */
	private ChurchTask churchTask;
	SignUpEmailView signUpEmailView;
	SignUpNameView signUpNameView;
	SignUpSecretWordView signUpSecretWordView;
	CreateMemberTask createMemberTask;
	ImageView churchLogoView;
	View progressView;
	/**
	 * Built by whichever path created the account, from the Facebook token or from email and
	 * password, and must be set before requestAccessToken runs.
	 */
	Oauth2TokenTask oauthTokenTask;

	CreateAccountWithFacebookRequest facebookSignUpRequest;
	/**
	 * Filled by sessionStatusCallback from the Facebook session and its "me" request, then passed
	 * to CreateAccountWithFacebookRequest.
	 */
	String facebookAccessToken;
	String facebookFirstName;
	String facebookLastName;
	String facebookEmail;
	/**
	 * Read in onCreateView for the logo, by the email view listener, and by getId of the stub
	 * Account, so it must be non-null before the view is created.
	 */
	public Church church;
	/**
	 * When true, submitting the name slides on to the secret word view instead of creating the
	 * member at once; it also decides whether the photo is uploaded or saved to disk.
	 */
	public boolean secretWordRequired;
	/**
	 * Set by SignInActivity when the church has ChMS sign-up enabled.
	 */
	public boolean chmsSignup;

	private Bitmap profileBitmap;
	private SaveFileToDiskTask saveFileTask;

	/**
	 * Set from the reloaded church in getMember and replaced after a photo upload; finishSignUp
	 * opens the main feed only for a non-null member that is neither pending nor denied.
	 */
	Person person;

	/**
	 * Used as a stack: push adds at the head and goBack's pop takes the newest step; error
	 * handlers that return to the email view clear it so no stale step can be replayed.
	 */
	LinkedList<Transition> transitions = new LinkedList<Transition>();

	/**
	 * Called by the Facebook SDK on session state changes; an opened session with a token leads to
	 * a "me" request and then the Facebook account creation, any other state only logs and toasts.
	 */
	StatusCallback sessionStatusCallback = new StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Logger.getInstance().debug(TAG, session.toString());
			if (session.isOpened() && !TextUtils.isEmpty(session.getAccessToken())) {
				facebookAccessToken = session.getAccessToken();
				// The request uses the active session rather than the callback's session argument,
				// and answers asynchronously in onCompleted.
				Request request = Request.newMeRequest(Session.getActiveSession(), new GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							facebookFirstName = user.getFirstName();
							facebookLastName = user.getLastName();
							facebookEmail = (String) user.getProperty("email");
							// Without an email the account cannot be created, so the usual error
							// routing runs with the no_facebook_email string as the message.
							if (facebookEmail == null) {
								Exception e = new Exception(getString(R.string.no_facebook_email));
								progressView.setVisibility(View.GONE);

								if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
									signUpEmailView.setVisibility(View.GONE);
									signUpNameView.setVisibility(View.GONE);
									signUpSecretWordView.setVisibility(View.VISIBLE);
								} else {
									signUpNameView.setVisibility(View.GONE);
									signUpSecretWordView.setVisibility(View.GONE);
									signUpEmailView.setVisibility(View.VISIBLE);
									signUpEmailView.setTranslationX(0f);
									transitions.clear();
								}

								String message = getString(R.string.sign_up_error_message);
								if (e.getMessage() != null) {
									message = message + ": " + e.getMessage();
								}
								Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
								Session session = Session.getActiveSession();
								if (session != null) {
									// Clearing the session leaves it closed, so the next Facebook
									// click takes the openActiveSession branch in
									// onFacebookClicked.
									session.closeAndClearTokenInformation();
								}
							} else {
								onProcessingChanged(true);
								// Only getId and getLocationType carry values, the church id and
								// CHURCH; every other member returns null or 0 or does nothing.
								Account acc = new Account() {

									@Override
									public void setMember(Person member) {

									}

									@Override
									public void setStream(LocationStream stream) {

									}

									@Override
									public String getName() {
										return null;
									}

									@Override
									public int getNotificationCount() {
										return 0;
									}

									@Override
									public LocationStream getStream() {
										return null;
									}

									@Override
									public String getMainColor() {
										return null;
									}

									@Override
									public Person getMember() {
										return null;
									}

									@Override
									public int getId() {
										return church.getId();
									}

									@Override
									public LocationType getLocationType() {
										return LocationType.CHURCH;
									}

									@Override
									public void onDataChanged() {

									}

									@Override
									public String getFeedHeader() {
										return null;
									}
								};
								// Reads whatever the secret word view holds; on this path the
								// secret word step may never have been shown.
								String secretWord = signUpSecretWordView.getSecretWord();
								facebookSignUpRequest = new CreateAccountWithFacebookRequest(acc, facebookAccessToken, facebookFirstName,
										facebookLastName, facebookEmail, secretWord);
								facebookSignUpRequest.setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel() {
										onProcessingChanged(false);
									}
								});
								facebookSignUpRequest.setOnErrorListener(new OnErrorListener() {
									@Override
									public void onError(Object result, Exception e) {
										onProcessingChanged(false);
										progressView.setVisibility(View.GONE);

										if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
											signUpEmailView.setVisibility(View.GONE);
											signUpNameView.setVisibility(View.GONE);
											signUpSecretWordView.setVisibility(View.VISIBLE);
										} else {
											signUpNameView.setVisibility(View.GONE);
											signUpSecretWordView.setVisibility(View.GONE);
											signUpEmailView.setVisibility(View.VISIBLE);
											signUpEmailView.setTranslationX(0f);
											transitions.clear();
										}

										String message = getString(R.string.sign_up_error_message);
										if (e.getMessage() != null) {
											message = message + ": " + e.getMessage();
										}
										Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
										Session session = Session.getActiveSession();
										if (session != null) {
											session.closeAndClearTokenInformation();
										}
									}
								});
								facebookSignUpRequest.setOnTaskCompletableListener(new OnTaskCompleteListener() {

									@Override
									public void onTaskComplete(Object result) {
										// The token is requested with the Facebook access token
										// instead of email and password.
										oauthTokenTask = new Oauth2TokenTask(getResources(), facebookAccessToken);
										requestAccessToken();
									}
								});
								facebookSignUpRequest.execute(BaseApplication.getServer());
							}
						} else {

							// A null user with no error in the response is reported as the server
							// not being reachable; otherwise the Graph error message is shown.
							Exception e = new Exception(getString(R.string.server_could_not_be_reached));
							if (response != null && response.getError() != null) {
								e = new Exception(response.getError().getErrorMessage());
							}
							progressView.setVisibility(View.GONE);

							if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
								signUpEmailView.setVisibility(View.GONE);
								signUpNameView.setVisibility(View.GONE);
								signUpSecretWordView.setVisibility(View.VISIBLE);
							} else {
								signUpNameView.setVisibility(View.GONE);
								signUpSecretWordView.setVisibility(View.GONE);
								signUpEmailView.setVisibility(View.VISIBLE);
								signUpEmailView.setTranslationX(0f);
								transitions.clear();
							}

							String message = getString(R.string.sign_up_error_message);
							if (e.getMessage() != null) {
								message = message + ": " + e.getMessage();
							}
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
							Session session = Session.getActiveSession();
							if (session != null) {
								session.closeAndClearTokenInformation();
							}
						}
					}
				});
				request.executeAsync();
			} else {
				// Reached for any state without an open session and token, including a cancelled
				// login; the exception may be null.
				Logger.getInstance().logException(TAG, "Unable to sign-up using Facebook", exception);
				Toast.makeText(BaseApplication.getAppContext(), R.string.error_signing_up_with_facebook, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

		progressView = view.findViewById(R.id.progress);
		progressView.setVisibility(View.GONE);

		signUpEmailView = (SignUpEmailView) view.findViewById(R.id.sign_up_email_view);
		churchLogoView = (ImageView) view.findViewById(R.id.church_logo);
		// Shows the church's light logo, using the drawable as a fallback.
		ImageLoader.getInstance().displayWithFallback(church.getLogoLight(), churchLogoView, R.drawable.logo_table_dark);
		signUpEmailView.setListener(new SignUpEmailViewListener() {

			@Override
			public void onEmailContinue() {
				String emailAddress = signUpEmailView.getEmailAddress();
				// The email is copied into the name view before the slide so that step can show
				// it.
				signUpNameView.setEmailAddress(emailAddress);

				if (getActivity() != null) {
					KeyboardUtils.hideKeyboard(SignUpFragment.this, getActivity());
				}
				// The fragment root is the container, so the slide distance runs from the email
				// view's left edge to the root's right edge.
				Transition transition = new Transition(getView(),signUpEmailView, signUpNameView);
				transitions.push(transition);
				transition.start();
			}

			@Override
			public void onFacebookClicked() {
				Session session = Session.getActiveSession();
				// A session that is neither opened nor closed is opened in place with this
				// fragment's callback; any other state goes through openActiveSession, which can
				// show the login UI. Both ask for public_profile and email.
				if (!session.isOpened() && !session.isClosed()) {
					session.openForRead(new Session.OpenRequest(getActivity()).setPermissions(Arrays.asList("public_profile", "email"))
							.setCallback(sessionStatusCallback));
				} else {
					Session.openActiveSession(getActivity(), true, Arrays.asList("public_profile", "email"), sessionStatusCallback);
				}
			}

			@Override
			public Church getSelectedChurch() {
				return church;
			}

			@Override
			public void onChurchAccountClicked() {
				Intent intent = new Intent(getActivity(),SignInActivity.class);
				// Opens SignInActivity flagged for sign-in, passing the church id only when a
				// church is set.
				intent.putExtra("extra_sign_in", true);
				if(church!=null){
					intent.putExtra("extra_sign_in_church_id", church.getId());
				}
				startActivity(intent);
			}
		});

		signUpNameView = (SignUpNameView) view.findViewById(R.id.sign_up_name_view);
		signUpNameView.setListener(new SignUpNameViewListener() {

			@Override
			public void onNameSubmitted() {
				if (secretWordRequired) {
					if (getActivity() != null) {
						KeyboardUtils.hideKeyboard(SignUpFragment.this, getActivity());
					}
					Transition transition = new Transition(getView(),signUpNameView, signUpSecretWordView);
					transitions.push(transition);
					transition.start();
				} else {
					// Without a secret word step the member is created directly from the email and
					// name views.
					final CreateMember member = new CreateMember();
					member.setEmail(signUpEmailView.getEmailAddress());
					member.setFirstName(signUpNameView.getFirstName());
					member.setLastName(signUpNameView.getLastName());
					member.setPassword(signUpNameView.getPassword());

					String secretWord = signUpSecretWordView.getSecretWord();
					createMemberTask = new CreateMemberTask(church, member, secretWord);
					createMemberTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {

						@Override
						public void onTaskComplete(Object result) {
							// Once the account exists, the token is requested with the email and
							// password just sent.
							oauthTokenTask = new Oauth2TokenTask(getResources(),member.getEmail(),member.getPassword(),null);
							requestAccessToken();
						}
					});

					createMemberTask.setOnErrorListener(new OnErrorListener() {

						@Override
						public void onError(Object result, Exception e) {
							progressView.setVisibility(View.GONE);

							if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
								signUpEmailView.setVisibility(View.GONE);
								signUpNameView.setVisibility(View.GONE);
								signUpSecretWordView.setVisibility(View.VISIBLE);
							} else {
								signUpNameView.setVisibility(View.GONE);
								signUpSecretWordView.setVisibility(View.GONE);
								signUpEmailView.setVisibility(View.VISIBLE);
								signUpEmailView.setTranslationX(0f);
								transitions.clear();
							}

							String message = getString(R.string.sign_up_error_message);
							if (e.getMessage() != null) {
								message = message + ": " + e.getMessage();
							}
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
							Session session = Session.getActiveSession();
							if (session != null) {
								session.closeAndClearTokenInformation();
							}
						}
					});

					// The progress spinner replaces the name view while the task runs; an error
					// brings back either the email or the secret word view.
					progressView.setVisibility(View.VISIBLE);
					signUpNameView.setVisibility(View.GONE);
					createMemberTask.execute();
				}
			}
		});
		signUpNameView.setVisibility(View.GONE);

		signUpSecretWordView = (SignUpSecretWordView) view.findViewById(R.id.sign_up_secret_word_view);
		signUpSecretWordView.setListener(new SignUpSecretWordViewListener() {

			@Override
			public void onSecretWordSubmitted() {
				// Builds the same member as the name step, now with the secret word the user
				// entered.
				final CreateMember member = new CreateMember();
				member.setEmail(signUpEmailView.getEmailAddress());
				member.setFirstName(signUpNameView.getFirstName());
				member.setLastName(signUpNameView.getLastName());
				member.setPassword(signUpNameView.getPassword());

				String secretWord = signUpSecretWordView.getSecretWord();
				createMemberTask = new CreateMemberTask(church, member, secretWord);
				createMemberTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {

					@Override
					public void onTaskComplete(Object result) {
						oauthTokenTask = new Oauth2TokenTask(getResources(),member.getEmail(),member.getPassword(),null);
						requestAccessToken();
					}
				});

				createMemberTask.setOnErrorListener(new OnErrorListener() {

					@Override
					public void onError(Object result, Exception e) {
						progressView.setVisibility(View.GONE);

						if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
							signUpEmailView.setVisibility(View.GONE);
							signUpNameView.setVisibility(View.GONE);
							signUpSecretWordView.setVisibility(View.VISIBLE);
						} else {
							signUpNameView.setVisibility(View.GONE);
							signUpSecretWordView.setVisibility(View.GONE);
							signUpEmailView.setVisibility(View.VISIBLE);
							signUpEmailView.setTranslationX(0f);
							transitions.clear();
						}

						String message = getString(R.string.sign_up_error_message);
						if (e.getMessage() != null) {
							message = message + ": " + e.getMessage();
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						Session session = Session.getActiveSession();
						if (session != null) {
							session.closeAndClearTokenInformation();
						}
					}
				});

				progressView.setVisibility(View.VISIBLE);
				signUpNameView.setVisibility(View.GONE);
				createMemberTask.execute();
			}
		});
		signUpSecretWordView.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Precondition: oauthTokenTask was set by one of the sign-up paths. The static listener
	 * classes hold the fragment and route success to registerForPush.
	 */
	final void requestAccessToken() {
		onProcessingChanged(true);
		oauthTokenTask.setOnErrorListener(new TokenErrorListener(this));
		oauthTokenTask.setOnTaskCompletableListener(new TokenCompleteListener(this));
		oauthTokenTask.execute();
	}

	// registers the device for push notifications, then loads the member
	final void registerForPush() {
		// A failed push registration does not stop sign-up: both listeners hide the progress and
		// go on to getMember.
		onProcessingChanged(true);
		OnErrorListener pushErrorListener = new OnErrorListener() {

			@Override
			public void onError(Object result, Exception e) {
				onProcessingChanged(false);
				getMember();
			}
		};
		OnTaskCompleteListener pushCompleteListener = new OnTaskCompleteListener() {

			@Override
			public void onTaskComplete(Object result) {
				onProcessingChanged(false);
				getMember();
			}
		};
		PushUtils.registerDevice(getActivity(), pushErrorListener, pushCompleteListener);
	}

	/**
	 * Reloads the church by id after the token is stored; its member becomes person, and the host
	 * is asked for a photo, whose result returns through onPhotoReady.
	 */
	final void getMember() {
		churchTask = new ChurchTask(church.getId());
		churchTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {

			@Override
			public void onTaskComplete(Object result) {
				Church church = (Church) result;
				// Stored as the current account even when null, before the null check.
				BaseApplication.setCurrentAccount(church);
				if (church != null) {
					// The cast assumes the host activity is a BasePhotoActivity.
					person = church.getMember();
					if (getActivity() != null) {
						KeyboardUtils.hideKeyboard(SignUpFragment.this, getActivity());
					}
					((BasePhotoActivity) getActivity()).showTakePhotoFragment(getString(R.string.real_community), true);
				} else {

					// A null church counts as a failed account creation and goes through the usual
					// error routing.
					Exception e = new Exception(getString(R.string.error_creating_account));
					progressView.setVisibility(View.GONE);

					if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
						signUpEmailView.setVisibility(View.GONE);
						signUpNameView.setVisibility(View.GONE);
						signUpSecretWordView.setVisibility(View.VISIBLE);
					} else {
						signUpNameView.setVisibility(View.GONE);
						signUpSecretWordView.setVisibility(View.GONE);
						signUpEmailView.setVisibility(View.VISIBLE);
						signUpEmailView.setTranslationX(0f);
						transitions.clear();
					}

					String message = getString(R.string.sign_up_error_message);
					if (e.getMessage() != null) {
						message = message + ": " + e.getMessage();
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					Session session = Session.getActiveSession();
					if (session != null) {
						session.closeAndClearTokenInformation();
					}
				}
			}
		});

		churchTask.setOnErrorListener(new OnErrorListener() {

			@Override
			public void onError(Object result, Exception e) {
				progressView.setVisibility(View.GONE);

				if (e.getMessage() != null && e.getMessage().contains("Secret code")) {
					signUpEmailView.setVisibility(View.GONE);
					signUpNameView.setVisibility(View.GONE);
					signUpSecretWordView.setVisibility(View.VISIBLE);
				} else {
					signUpNameView.setVisibility(View.GONE);
					signUpSecretWordView.setVisibility(View.GONE);
					signUpEmailView.setVisibility(View.VISIBLE);
					signUpEmailView.setTranslationX(0f);
					transitions.clear();
				}

				String message = getString(R.string.sign_up_error_message);
				if (e.getMessage() != null) {
					message = message + ": " + e.getMessage();
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				Session session = Session.getActiveSession();
				if (session != null) {
					session.closeAndClearTokenInformation();
				}
			}
		});
		churchTask.execute();
	}

	@Override
	public final void onProcessingChanged(boolean processing) {
		if (processing) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onPhotoReady(Bitmap bitmap, int orientation) {
		signUpEmailView.setVisibility(View.GONE);
		signUpNameView.setVisibility(View.GONE);
		signUpSecretWordView.setVisibility(View.GONE);
		if (bitmap != null) {
			profileBitmap = bitmap;

			if (profileBitmap != null) {
				if (secretWordRequired && !signUpSecretWordView.getSecretWord().isEmpty()) {
					createFilebin(Target.PROFILE_PHOTO, profileBitmap, new OnTaskCompleteListener() {

						@Override
						public void onTaskComplete(Object result) {
							JsonNode node = (JsonNode) result;
							// The filebin id is read from the first element of the JSON array
							// result.
							String filebinId = node.get(0).path("filebin_id").getTextValue();

							// Only the filebin id is sent; the other profile fields are passed as
							// null.
							updateProfile(church, person, filebinId, null, null, null, null, null,
									new OnTaskCompleteListener() {
										@Override
										public void onTaskComplete(Object result) {
											Person person = (Person) result;
											SignUpFragment.this.person = person;
											// The current account was set in getMember, so its
											// member is replaced with the updated profile.
											BaseApplication.getCurrentAccount().setMember(person);
											finishSignUp();
										}
									}, new OnErrorListener() {
										@Override
										public void onError(Object result, Exception e) {
											finishSignUp();
										}
									});
						}
					}, new OnErrorListener() {

						@Override
						public void onError(Object result, Exception e) {
							finishSignUp();
						}
					});
				} else {
					// save the photo to disk
					saveFileTask = new SaveFileToDiskTask(getActivity(), profileBitmap, person);
					// A false result shows unable_to_save but, like an error, still finishes.
					saveFileTask.setOnTaskCompletableListener(new OnTaskCompleteListener() {

						@Override
						public void onTaskComplete(Object result) {
							Boolean success = (Boolean) result;
							if (!success) {
								Toast.makeText(getActivity(), getString(R.string.unable_to_save), Toast.LENGTH_SHORT).show();
							}
							finishSignUp();
						}
					});

					saveFileTask.setOnErrorListener(new OnErrorListener() {

						@Override
						public void onError(Object result, Exception e) {
							Toast.makeText(getActivity(), getString(R.string.unable_to_save), Toast.LENGTH_SHORT).show();
							finishSignUp();
						}
					});
					saveFileTask.execute();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.unable_to_save), Toast.LENGTH_SHORT).show();
				finishSignUp();
			}
		} else {
			finishSignUp();
		}
	}

	final void finishSignUp() {
		// The intent_finish broadcast goes out before the next screen starts. Example: a pending
		// member, or a null person, lands on JustVisitingActivity.
		onProcessingChanged(false);
		getActivity().sendBroadcast(new Intent("intent_finish"));
		if (person != null && person.isPending() == false && person.isDenied() == false) {
			startActivity(new Intent(getActivity(), MainFeedActivity.class));
		} else {
			startActivity(new Intent(getActivity(), JustVisitingActivity.class));
		}

		getActivity().finish();
	}

	/**
	 * Returns true when the back press was handled. With the photo fragment showing, back ends
	 * sign-up; otherwise the newest step is reversed, and an empty stack makes pop throw
	 * NoSuchElementException, so false is returned.
	 */
	public final boolean goBack() {
		boolean supe = false;
		if (getFragmentManager().findFragmentByTag(TakePhotoFragment.TAG) != null) {
			finishSignUp();
			supe = true;
		} else {
			try{
				Transition transition = transitions.pop();
				if (transition != null) {
					supe = true;
					View fromView = transition.fromView;
					View toView = transition.toView;
					// Example: container right 1080 and fromView left 0 give an offset of 1080
					// pixels.
					int offsetx = transition.container.getRight() - fromView.getLeft();
					ObjectAnimator slideOut = ObjectAnimator.ofFloat(fromView, "translationX", transition.container.getLeft(), offsetx);
					slideOut.setDuration(300);
					ObjectAnimator slideIn = ObjectAnimator.ofFloat(toView, "translationX", -offsetx, fromView.getLeft());
					slideIn.setDuration(300);
					// The end listener is on slideIn with toView leaving, so when the set ends
					// toView is hidden and fromView is shown at zero offset.
					slideIn.addListener(new EndListener(transition,toView));
					AnimatorSet transition1 = new AnimatorSet();
					transition1.playTogether(slideOut, slideIn);
					transition1.setDuration(300);
	
					transition1.start();
				}
			}catch(NoSuchElementException e){
				//noop - supe is false
			}
		}
		return supe;
	}

	@Override
	public void onStop() {
		// Cancelled tasks are nulled so a later onStop does not cancel them again.
		super.onStop();
		if (churchTask != null) {
			churchTask.cancel(true);
			churchTask = null;
		}

		if (createMemberTask != null) {
			createMemberTask.cancel(true);
			createMemberTask = null;
		}

		if (facebookSignUpRequest != null) {
			facebookSignUpRequest.cancel(true);
			facebookSignUpRequest = null;
		}

		if (saveFileTask != null) {
			saveFileTask.cancel(true);
			saveFileTask = null;
		}
	}

	/**
	 * One forward step between two sign-up views: fromView slides out to the left while toView,
	 * made visible first, slides in from the right. goBack plays it in reverse.
	 */
	static class Transition {
		final View container;
		final View fromView;
		final View toView;

		Transition(View container, View fromView, View toView) {
			this.container = container;
			this.fromView = fromView;
			this.toView = toView;
		}

		void start() {
			// Example: container right 1080 and fromView left 0 move fromView from 0 to -1080 and
			// toView from 1080 to 0 over 300 ms.
			int offsetx = container.getRight() - fromView.getLeft();
			// toView is made visible before the set starts so it can be seen sliding in.
			toView.setVisibility(View.VISIBLE);
			ObjectAnimator slideOut = ObjectAnimator.ofFloat(fromView, "translationX", 0f, -offsetx);
			ObjectAnimator slideIn = ObjectAnimator.ofFloat(toView, "translationX", offsetx, 0f);
			// When the slide ends, the listener hides fromView and pins toView at zero
			// translation.
			slideOut.addListener(new EndListener(this, fromView));
			AnimatorSet set = new AnimatorSet();
			set.playTogether(slideOut, slideIn);
			set.setDuration(300);
			set.start();
		}
	}

	/**
	 * Ends a step: the view that left is hidden, and the other view of the transition is shown in
	 * place, with no slide offset.
	 */
	static class EndListener extends AnimatorListenerAdapter {
		final Transition transition;
		final View leavingView;

		EndListener(Transition transition, View leavingView) {
			this.transition = transition;
			this.leavingView = leavingView;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The shown view is the other half of the pair: a forward step leaving fromView shows
			// toView, and goBack leaving toView shows fromView.
			View shownView = leavingView == transition.fromView ? transition.toView : transition.fromView;
			leavingView.setVisibility(View.GONE);
			shownView.setVisibility(View.VISIBLE);
			shownView.setTranslationX(0f);
		}
	}

	/**
	 * Stores the new account's token and goes on to push registration. A missing token counts as
	 * the server not being reachable.
	 */
	static class TokenCompleteListener implements OnTaskCompleteListener {
		final SignUpFragment fragment;

		TokenCompleteListener(SignUpFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTaskComplete(Object result) {
			// The fragment's progress is hidden before the token is checked, and registerForPush
			// shows it again.
			Oauth2Token token = (Oauth2Token) result;
			fragment.onProcessingChanged(false);
			if (token != null) {
				Authorization.getInstance(fragment.getActivity()).setToken(token);
				fragment.registerForPush();
			} else {
				// A null token is routed through the error listener with
				// server_could_not_be_reached as its message.
				new TokenErrorListener(fragment).onError(null,
						new Exception(fragment.getString(R.string.server_could_not_be_reached)));
			}
		}
	}

	/**
	 * Same error routing as the other sign-up steps: a "Secret code" message shows the secret word
	 * view, anything else returns to the email view. The error is toasted and any Facebook session
	 * is closed.
	 */
	static class TokenErrorListener implements OnErrorListener {
		final SignUpFragment fragment;

		TokenErrorListener(SignUpFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onError(Object result, Exception e) {
			fragment.progressView.setVisibility(View.GONE);

			// A null exception falls to the email view branch, and the toast then shows only the
			// generic sign-up error message.
			if (e != null && e.getMessage() != null && e.getMessage().contains("Secret code")) {
				fragment.signUpEmailView.setVisibility(View.GONE);
				fragment.signUpNameView.setVisibility(View.GONE);
				fragment.signUpSecretWordView.setVisibility(View.VISIBLE);
			} else {
				fragment.signUpNameView.setVisibility(View.GONE);
				fragment.signUpSecretWordView.setVisibility(View.GONE);
				fragment.signUpEmailView.setVisibility(View.VISIBLE);
				fragment.signUpEmailView.setTranslationX(0f);
				fragment.transitions.clear();
			}

			String message = fragment.getString(R.string.sign_up_error_message);
			if (e != null && e.getMessage() != null) {
				message = message + ": " + e.getMessage();
			}
			Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		}
	}
}
