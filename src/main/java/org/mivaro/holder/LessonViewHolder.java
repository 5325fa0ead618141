/*
 * Extends the stream-item holder with references for a lesson's series block, speaker, live marker
 * and listen/watch buttons, each kept by a setter and returned by its getter. It reports
 * ContentType.LESSON regardless of field values. The inherited widget references, id and view type
 * still come from the base class setters.
 */
package org.mivaro.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.mivaro.content.ContentType;

public class LessonViewHolder extends FullBaseItemViewHolder {

    /**
     * The series block and the buttons wrapper are plain Views, usable only for visibility or
     * layout; the text goes in lessonSeriesTitle and lessonSpeaker.
     */
    private View lessonSeriesInfo;
    private TextView      lessonSeriesTitle;
    private TextView      lessonSpeaker;
    private View lessonButtonsWrapper;
    private View lessonLiveNow;
    private Button lessonButtonListen;
    private Button lessonButtonWatch;

    /**
     * Constant result, so a lesson holder reports LESSON even before any view is set.
     */
    @Override
    public ContentType getContentType() {
        return ContentType.LESSON;
    }

    public Button getLessonButtonListen() {
        return lessonButtonListen;
    }

    public Button getLessonButtonWatch() {
        return lessonButtonWatch;
    }

    public View getLessonButtonsWrapper() {
        return lessonButtonsWrapper;
    }

    public View getLessonLiveNow() {
        return lessonLiveNow;
    }

    public View getLessonSeriesInfo() {
        return lessonSeriesInfo;
    }

    public TextView getLessonSeriesTitle() {
        return lessonSeriesTitle;
    }

    public TextView getLessonSpeaker() {
        return lessonSpeaker;
    }

    public void setLessonButtonListen(Button lessonButtonListen) {
        this.lessonButtonListen = lessonButtonListen;
    }

    public void setLessonButtonWatch(Button lessonButtonWatch) {
        this.lessonButtonWatch = lessonButtonWatch;
    }

    public void setLessonButtonsWrapper(View lessonButtonsWrapper) {
        this.lessonButtonsWrapper = lessonButtonsWrapper;
    }

    public void setLessonLiveNow(View lessonLiveNow) {
        this.lessonLiveNow = lessonLiveNow;
    }

    public void setLessonSeriesInfo(View lessonSeriesInfo) {
        this.lessonSeriesInfo = lessonSeriesInfo;
    }

    public void setLessonSeriesTitle(TextView lessonSeriesTitle) {
        this.lessonSeriesTitle = lessonSeriesTitle;
    }

    public void setLessonSpeaker(TextView lessonSpeaker) {
        this.lessonSpeaker = lessonSpeaker;
    }
}
