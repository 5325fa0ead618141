/*
 * Inflates a layout holding a committed-people text and a needed-people text. After the first
 * layout pass, if the committed text has wrapped onto exactly two lines, the needed text is
 * switched to a two-line string.
 */
package org.mivaro.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;

public class ServePeopleView extends LinearLayout {

    public ServePeopleView(Context context) {
        super(context);

        initView(context);
    }

    public ServePeopleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ServePeopleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.serve_details_people, this, true);
        final TextView committedText = (TextView) findViewById(R.id.serve_detail_people_committed_text);
        final TextView neededText = (TextView) findViewById(R.id.serve_detail_people_needed_text);

        ViewTreeObserver vto = committedText.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first callback, so the check runs only
                    // once. API 15 and below offer only the older removeGlobalOnLayoutListener
                    // name.
                    if (Build.VERSION.SDK_INT <= 15) {
                        committedText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        committedText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The line count is known only after layout, which is why the check waits for
                    // this callback. Any other count leaves the needed text as inflated.
                    if (committedText.getLineCount() == 2) {
                        // use the two lines option
                        neededText.setText(context.getString(R.string.people_needed_two_lines));
                    }
                }
            });
        }
    }
}
