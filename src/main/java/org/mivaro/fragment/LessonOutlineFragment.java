/*
 * Displays a lesson's teaching outline as formatted, read-only text. The Markdown travels in the
 * arguments bundle from newInstance to onCreateView, which renders it into the outline view and
 * titles the action bar.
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
 * Shows a lesson's full teaching outline, rendered from Markdown. The host puts it over the lesson screen on the back stack.
 */
public class LessonOutlineFragment extends Fragment {
    public static final String TAG = LessonOutlineFragment.class.getSimpleName();

    private static final String TEXT_KEY = "key_text";

    public static LessonOutlineFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(TEXT_KEY, text);

        LessonOutlineFragment fragment = new LessonOutlineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_lesson_outline, container, false);

        // Without arguments or text, the outline view gets an empty string.
        String text = getArguments() != null ? getArguments().getString(TEXT_KEY) : null;
        TextView outlineView = (TextView) view.findViewById(R.id.outline);
        MarkdownUtils.setMarkdownText(outlineView, text != null ? text : "", getActivity(), null);

        // The title is only set when there is an activity with an action bar; otherwise the screen
        // keeps whatever title it had.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.teaching_outline);
        }
        return view;
    }
}
