/*
 * Shows a two-button dialog that asks whether to play a lesson stream live or pre-recorded, and
 * reports the choice to the hosting activity. newInstance packs the lesson assignment id, the
 * lesson id and the audio-only flag into the arguments, and onCreate reads them back.
 * onCreateDialog uses the flag to pick the verb for both button labels. The host must implement
 * OnChooseStreamingTypeListener; onAttach enforces this and onDetach drops the reference.
 */
package org.mivaro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.table.pillarbiblefellowship.R;

public class ChooseStreamingTypeDialogFragment extends DialogFragment {

	public static final String TAG = ChooseStreamingTypeDialogFragment.class.getSimpleName();
	
	/**
	 * The host activity, set in onAttach and cleared in onDetach; clicks are ignored while it is
	 * null.
	 */
	OnChooseStreamingTypeListener listener;

	boolean audioOnly;
	long lessonAssignmentId;
	long lessonId;

	/**
	 * The values go into the argument Bundle rather than into fields, so they come back when the
	 * system recreates the fragment.
	 */
	public static ChooseStreamingTypeDialogFragment newInstance(long lessonAssignmentId, long lessonId, boolean isAudioOnly) {
		ChooseStreamingTypeDialogFragment frag = new ChooseStreamingTypeDialogFragment();
		Bundle args = new Bundle();
		args.putLong("extra_lesson_assignment_id", lessonAssignmentId);
		args.putLong("extra_lesson_id", lessonId);
		args.putBoolean("extra_is_audio_only", isAudioOnly);
		frag.setArguments(args);
		return frag;
	}

	public interface OnChooseStreamingTypeListener {
		public void onStreamingTypeChosen(long lessonAssignmentId, long lessonId, boolean isAudioOnly, boolean isLive);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnChooseStreamingTypeListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the activity named in the message, so the missing interface is clear
			// from the crash.
			throw new ClassCastException(activity.toString() + " must implement OnChooseStreamingTypeListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments both ids stay 0 and audioOnly stays false.
		if (getArguments() != null) {
			lessonAssignmentId = getArguments().getLong("extra_lesson_assignment_id");
			lessonId = getArguments().getLong("extra_lesson_id");
			audioOnly = getArguments().getBoolean("extra_is_audio_only");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (getActivity() == null) {
			dismiss();
			return null;
		}

		String optionOne;
		String optionTwo;
		String command;

		// Example: for audio-only the labels are the listen string joined by a space to the live
		// string and to the pre-recorded string; otherwise the watch string is used instead.
		if (audioOnly) {
			command = getResources().getString(R.string.listen);
		} else {
			command = getResources().getString(R.string.watch);
		}
		String liveString = getResources().getString(R.string.live);
		optionOne = String.format("%s %s", command, liveString);

		String preRecorded = getResources().getString(R.string.pre_recorded);
		optionTwo = String.format("%s %s", command, preRecorded);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(getResources().getString(R.string.select_a_stream));
		// The positive button reports live (isLive true) and the negative button reports
		// pre-recorded; both pass the same ids and audio flag.
		builder.setPositiveButton(optionOne, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (listener != null) {
					listener.onStreamingTypeChosen(lessonAssignmentId, lessonId, audioOnly, true);
				}
			}
		});
		builder.setNegativeButton(optionTwo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (listener != null) {
					listener.onStreamingTypeChosen(lessonAssignmentId, lessonId, audioOnly, false);
				}
			}
		});
		return builder.create();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
