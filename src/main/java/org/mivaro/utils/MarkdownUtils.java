/*
 * Renders markdown into a TextView and inspects markdown text for image links. Rendering first
 * inserts line breaks, then converts the markdown to HTML with AndDown and the HTML to spans with
 * Html.fromHtml. It then rebuilds the text as a plain SpannableString and copies back only link,
 * image and style spans: links open WebActivity, and images become URLDrawables that a
 * DownloadImage task fills and resizes when it completes. Linkify then adds web, e-mail, map and
 * phone links. replaceImages and extractImageUrls share one image-link pattern, so the
 * placeholders written by the first line up in order with the URLs returned by the second.
 */
package org.mivaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.commonsware.cwac.anddown.AndDown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.WebActivity;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.DownloadImage;
import org.mivaro.widget.URLDrawable;

public class MarkdownUtils {

    private final static String TAG = MarkdownUtils.class.getSimpleName();

    /**
     * Strips only '\n' characters, one at a time from the end. "ab\n\n" becomes "ab", while
     * trailing spaces stay. Null and empty input are returned as they came.
     */
    private static CharSequence trimTrailingNewlines(CharSequence charSequence) {
        if (charSequence != null && charSequence.length() > 0) {
            while (charSequence.length() > 0
                    && charSequence.charAt(charSequence.length() - 1) == '\n') {
                charSequence = charSequence.subSequence(0, charSequence.length() - 1);
            }
        }

        return charSequence;
    }

    /**
     * Any exception during conversion is logged and leaves the view with the text that was last
     * set; Linkify still runs afterwards. The listener may be null, in which case images are not
     * clickable.
     */
    public static void setMarkdownText(final TextView textView,
                                       final String content,
                                       final Context context,
                                       final MarkdownImageClickListener markdownImageClickListener) {
        final AndDown andDown = new AndDown();

        try {
            // Convert single lines to line breaks
            final String markdownContent = MarkdownUtils.insertLineBreaks(content);

            // Html.fromHtml with no image getter turns each <img> into an ImageSpan that keeps its
            // src, which the image loop reads back through getSource.
            Spanned spanned = (Spanned)MarkdownUtils.trimTrailingNewlines(Html.fromHtml(andDown.markdownToHtml(markdownContent), null, new CustomTagHandler()));
            // Set here so that a later failure still leaves the converted text showing, and so the
            // type check below sees the stored text.
            textView.setText(spanned);

            // Set up clickable links and clickable images
            final URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
            final ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            final StyleSpan[] styleSpans = spanned.getSpans(0, spanned.length(), StyleSpan.class);

            // Set movement method for links
            if (urlSpans.length > 0 || imageSpans.length > 0) {
                // ClickableSpans only respond to taps when the view has a link movement method.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            SpannableString updatedSpannable = null;
            if (textView.getText() instanceof SpannableString || textView.getText() instanceof SpannedString) {
                // Building from the plain string drops every span, so only the link, image and
                // style spans copied below survive. Span offsets are still read from the original
                // spanned text.
                updatedSpannable = new SpannableString(textView.getText().toString().trim() + " \n");
            }

            if (updatedSpannable != null ) {
                // Make the links clickable
                for (final URLSpan span : urlSpans) {
                    int end = spanned.getSpanEnd(span);
                    int start = spanned.getSpanStart(span);
                    int flags = spanned.getSpanFlags(span);

                    // Each URLSpan gets a ClickableSpan over the same range and with the same
                    // flags, which opens its URL inside WebActivity.
                    updatedSpannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            WebActivity.setWebActivityIsOpen(true);

                            Intent browserIntent = new Intent(context, WebActivity.class);
                            browserIntent.putExtra("WEB_TITLE", "");
                            browserIntent.putExtra("WEB_URL", span.getURL());
                            browserIntent.putExtra("UP_INTENT_ACTIVITY", context.getClass().getName());
                            browserIntent.putExtra("UP_INTENT_ACTIVITY_LOCATION", true);

                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
                            if (!(context instanceof Activity)) {
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            context.startActivity(browserIntent);
                        }
                    }, start, end, flags);
                }

                // Load the images and make them clickable
                for (final ImageSpan span : imageSpans) {

                    final int end = spanned.getSpanEnd(span);
                    final int start = spanned.getSpanStart(span);
                    final int flags = spanned.getSpanFlags(span);

                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    int width = size.x;
                    // The widest an image may be is the screen width minus the side padding on
                    // both sides. For example, 1080 px with 48 px padding gives 984 px.
                    final int maxWidth = (int)(width - (BaseApplication.getAppContext().getResources().getDimension(R.dimen.detail_view_side_padding) * 2));
                    // Drawable for the span, tied to this view; it stays empty until the download
                    // completes.
                    final URLDrawable drawable = new URLDrawable(textView);

                    final DownloadImage downloadImage = new DownloadImage(span.getSource(), maxWidth);
                    downloadImage.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener(){

                        @Override
                        public void onTaskComplete(Object result) {
                            Drawable image = (Drawable)result;

                            // A null result leaves the placeholder empty.
                            if (image != null) {
                                int imageHeight = image.getIntrinsicHeight();
                                int imageWidth = image.getIntrinsicWidth();

                                // Keeps the aspect ratio: a 2000x1000 image with a 984 limit has
                                // ratio 0.5 and becomes 984x492. Narrower images keep their
                                // intrinsic size and are not enlarged.
                                double ratio = (double)imageHeight / imageWidth;
                                // Scale down images wider than the available width
                                if (imageWidth > maxWidth) {
                                    imageWidth = maxWidth;
                                    imageHeight = (int)(imageWidth * ratio);
                                }

                                drawable.setBounds(0, 0, imageWidth, imageHeight);
                                drawable.setDrawable(image);
                                drawable.getContainer().invalidate();

                                // Setting the same text again makes the TextView lay out its lines
                                // anew for the drawable's new bounds; invalidate alone only
                                // redraws.
                                TextView container = (TextView)drawable.getContainer();
                                CharSequence copy = container.getText();
                                container.setText(copy);
                            }
                        }

                    });
                    // The task starts before its span is attached; its callback reaches the view
                    // through the drawable's container.
                    downloadImage.execute();
                    // Takes the place of the Html.fromHtml image span over the same range.
                    ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    updatedSpannable.setSpan(imageSpan, start, end, flags);

                    if (markdownImageClickListener != null) {
                        updatedSpannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Drawable drawablePopup = drawable.getDrawable();
                                // Before the download completes, or when the image is not a
                                // BitmapDrawable, a tap does nothing.
                                if (drawablePopup != null && drawablePopup instanceof BitmapDrawable) {
                                    markdownImageClickListener.onImageClick(((BitmapDrawable)drawablePopup).getBitmap());
                                }
                            }
                        }, start, end, flags);
                    }
                }

                // The same StyleSpan objects, such as bold and italic, are reattached at their
                // original offsets.
                for (final StyleSpan span : styleSpans) {
                    int end = spanned.getSpanEnd(span);
                    int start = spanned.getSpanStart(span);
                    int flags = spanned.getSpanFlags(span);

                    updatedSpannable.setSpan(span, start, end, flags);
                }

                textView.setText(updatedSpannable);
            }
        } catch (final Exception e) {
            Logger.getInstance().logException(TAG, "Unable to convert content to markdown", e);
        }

        // Set up linkification for URLs, e-mail and map addresses, and phone numbers
        try {
            // Runs even when conversion failed, over whatever text the view holds.
            Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            // Matched phone numbers get "tel:" prepended to form the link target.
            Linkify.addLinks(textView, PHONE_PATTERN, "tel:", null, null);
            Linkify.addLinks(textView, INTERNATIONAL_PHONE_PATTERN, "tel:", null, null);
        } catch (final Exception e) {
            Logger.getInstance().logException(TAG, "Unable to add links to content", e);
        }
    }

    /**
     * Renders the markdown to plain text and compares it with the input minus trailing newlines.
     * "hello" renders as "hello\n\n", trims to "hello" and gives false, while "**hi**" renders as
     * "hi" and gives true.
     */
    public static boolean differsFromRendered(final String markdown) {
        final AndDown andDown = new AndDown();
        // Convert single lines to line breaks
        final String markdownContent = MarkdownUtils.insertLineBreaks(markdown);
        final String markupToCheck = ((Spanned)MarkdownUtils.trimTrailingNewlines(Html.fromHtml(andDown.markdownToHtml(markdownContent)))).toString();

        return !markupToCheck.equals(MarkdownUtils.trimTrailingNewlines(markdown));
    }

    /**
     * True when any extracted image URL equals the given string, ignoring case. The whole URL must
     * match, so part of a URL gives false.
     */
    public static boolean containsImageUrl(final String markup, final String substring) {
        boolean result = false;
        final String[] urls = extractImageUrls(markup);

        for (final String url : urls) {
            if (url.equalsIgnoreCase(substring)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static String replaceImages(final String markdown) {
        String cleanedText;

        // A match stays within one line and one pair of brackets and parentheses, so several
        // images on one line are matched separately.
        final Pattern pattern = Pattern.compile("\\[?\\[[^\\]\\n]*\\]\\(([^)\\n]*\\.(jpg|gif|png|jpeg))\\)\\]?(\\[[^\\]\\n]+\\])?");
        final Matcher matcher = pattern.matcher(markdown);

        cleanedText = matcher.replaceAll("\n\n[IMAGE]");

        final Pattern pattern2 = Pattern.compile("\\[.+\\]:.*\\.(jpg|gif|png|jpeg)");
        final Matcher matcher2 = pattern2.matcher(cleanedText);
        cleanedText = matcher2.replaceAll("");
        cleanedText = cleanedText.trim();

        // URLs come from the original markdown through the same pattern as the first replacement.
        // Each replaceFirst fills the earliest remaining placeholder, so the links are filled in
        // the order they appeared.
        final String[] urls = extractImageUrls(markdown);
        final Pattern placeholder = Pattern.compile("\\[IMAGE\\]");

        for (final String url : urls) {
            final Matcher m = placeholder.matcher(cleanedText);
            cleanedText = m.replaceFirst(String.format("<img src=\"%s\" />", url));
        }

        return cleanedText;
    }

    // Returns the URLs of the images linked in markdown
    public static String[] extractImageUrls(final String markup) {
        final List<String> urls = new ArrayList<>();

        // Group 1 is the URL inside the parentheses, ending in one of four lowercase extensions.
        // The optional brackets around the link and an optional trailing [ref] are part of the
        // match but not of the URL.
        final Pattern pattern = Pattern.compile("\\[?\\[[^\\]\\n]*\\]\\(([^)\\n]*\\.(jpg|gif|png|jpeg))\\)\\]?(\\[[^\\]\\n]+\\])?");
        final Matcher matcher = pattern.matcher(markup);

        while (matcher.find()) {
            // Results keep their order of appearance and keep duplicates; no matches gives an
            // empty array.
            urls.add(matcher.group(1));
        }

        return urls.toArray(new String[0]);
    }

    // Replaces single newlines with HTML line breaks, except before markdown links
    private static String insertLineBreaks(final String input) {
        // Finds each run of newlines. A run of exactly one is replaced unless a "[" follows it
        // with at least one more character after that. Runs of two or more stay as paragraph
        // breaks, so "a\nb\n\nc" becomes "a<br />b\n\nc".
        final Matcher matcher = Pattern.compile("((?:\n)+)").matcher(input);
        final List<Integer> indexes = new ArrayList<>();

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            boolean ignore = false;

            if (input.length() > end + 1) {
                if (input.substring(end, end + 1).equals("[")) {
                    ignore = true;
                }
            }

            // Found one
            if (!ignore && (end - start) == 1 ) {
                indexes.add(matcher.start());
            }
        }

        if (indexes.size() > 0) {
            final StringBuffer sb = new StringBuffer(input);
            // Replacing from the last index backwards keeps the earlier indexes valid, since each
            // replacement lengthens the text by five characters.
            Collections.reverse(indexes);

            for (final Integer index : indexes) {
                sb.replace(index, index + 1, "<br />");
            }

            Logger.getInstance().debug("Foo", "New markup: " + sb.toString());

            return sb.toString();
        } else {
            return input;
        }
    }

    /**
     * Matches ten digits grouped 3-3-4, between word boundaries. An optional "+1" or "1" prefix,
     * an optional separator after each group and optional parentheses around the first group are
     * allowed.
     */
    private final static Pattern PHONE_PATTERN = Pattern.compile(
            // sdd = space, dot, or dash
            // xxx    xxx    xxxx
            "\\b" + "(?:\\+?1[-. ]?)?" + "\\(?([0-9]{3})\\)?[-. ]?"
                    + "([0-9]{3})[-. ]?" + "([0-9]{4})" + "\\b");

    /**
     * Matches a "+" followed by 7 to 15 digits, where each digit except the last may be followed
     * by one separator.
     */
    private final static Pattern INTERNATIONAL_PHONE_PATTERN = Pattern.compile(
            // sdd = space, dot, or dash
            "\\+(?:[0-9][-. ]?){6,14}[0-9]"
                    + "\\b");

    /**
     * Called with the downloaded bitmap when a loaded image is tapped.
     */
    public interface MarkdownImageClickListener {
        void onImageClick(Bitmap image);
    }
}
