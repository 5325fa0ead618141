package org.mivaro.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the tags of rendered Markdown that Html.fromHtml leaves out: list items start a new line
 * with a bullet ("• ") or, inside an ordered list, their number ("1. "), indented per nesting level;
 * code and pre text is set in a monospace font.
 */
public class CustomTagHandler implements Html.TagHandler {
    /**
     * One entry per open list: 0 for an unordered list, otherwise the next item number.
     */
    private final Deque<Integer> lists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ol") ? 1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            startLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            startLine(output);
            if (opening) {
                int depth = Math.max(lists.size(), 1);
                for (int i = 1; i < depth; i++) {
                    output.append("    ");
                }
                if (lists.isEmpty()) {
                    output.append("\u2022 ");
                } else {
                    int number = lists.pop();
                    if (number > 0) {
                        output.append(number + ". ");
                        lists.push(number + 1);
                    } else {
                        output.append("\u2022 ");
                        lists.push(0);
                    }
                }
            }
        } else if (tag.equalsIgnoreCase("code") || tag.equalsIgnoreCase("pre")) {
            if (opening) {
                output.setSpan(new TypefaceSpan("monospace"), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                TypefaceSpan[] spans = output.getSpans(0, output.length(), TypefaceSpan.class);
                for (int i = spans.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(spans[i]) == Spanned.SPAN_MARK_MARK) {
                        int start = output.getSpanStart(spans[i]);
                        output.removeSpan(spans[i]);
                        if (start < output.length()) {
                            output.setSpan(new TypefaceSpan("monospace"), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }

    private static void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
