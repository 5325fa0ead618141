/*
 * Shows a lesson's original outline rendered from Markdown, and reports clicks on its full-outline
 * control to a listener along with the raw outline text.
 */
package org.mivaro.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.commonsware.cwac.anddown.AndDown;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.LessonAssignment;

public class LessonOutlineView extends FrameLayout implements View.OnClickListener {
    private String outlineText;
    private LessonOutlineView$LessonOutlineViewListener listener;

    public LessonOutlineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_lesson_outline, this, true);
        findViewById(R.id.view_full_outline_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_full_outline_wrapper:
                if (listener != null)
                    listener.onViewFullOutline(outlineText);
                break;
        }
    }

    public void setListener(LessonOutlineView$LessonOutlineViewListener listener) {
        this.listener = listener;
    }

    public void setupLessonOutline(LessonAssignment assignment) {
        // A null assignment or a null outline returns before the header is made visible, so the
        // view stays as it was inflated.
        if (assignment == null) return;

        if (assignment.getOriginalOutline() != null) {
            findViewById(R.id.header_content).setVisibility(View.VISIBLE);
        }
        else {
            return;
        }

        this.outlineText = assignment.getOriginalOutline();
        TextView outlineView = (TextView)findViewById(R.id.outline);
        // The outline goes from Markdown to HTML through AndDown, then from HTML to styled text
        // for the TextView.
        outlineView.setText(Html.fromHtml((new AndDown()).markdownToHtml(this.outlineText)));
    }
}
