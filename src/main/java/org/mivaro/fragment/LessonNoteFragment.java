/*
 * Displays one lesson note as formatted, read-only text. newInstance stores the raw Markdown in
 * the arguments bundle. onCreateView reads it back, renders it into the note view and sets the
 * action bar title.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.MarkdownUtils;

/**
 * Shows the member's full note for a lesson, rendered from Markdown. The host puts it over the lesson screen on the back stack.
 */
public class LessonNoteFragment extends Fragment {
    public static final String TAG = LessonNoteFragment.class.getSimpleName();

    private static final String TEXT_KEY = "key_text";

    /**
     * The text goes into the arguments rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static LessonNoteFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(TEXT_KEY, text);

        LessonNoteFragment fragment = new LessonNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_note, container, false);

        // A missing bundle or key renders an empty note instead of passing null to the Markdown
        // renderer.
        String text = getArguments() != null ? getArguments().getString(TEXT_KEY) : null;
        TextView noteView = (TextView) view.findViewById(R.id.note);
        MarkdownUtils.setMarkdownText(noteView, text != null ? text : "", getActivity(), null);

        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.my_notes);
        }
        return view;
    }
}
