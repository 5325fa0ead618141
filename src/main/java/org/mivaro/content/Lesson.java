/*
 * Lesson content with archive media, live stream windows, an outline, a speaker and the series it
 * belongs to. Text getters turn nulls into empty strings or pass text through
 * StringUtils.normalize, so callers can test emptiness directly. The live-stream getters search
 * for the stream whose time window contains the current time, and the isLive, hasArchive and
 * isPending checks all rest on whether those URLs come out empty.
 */
package org.mivaro.content;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.utils.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Lesson extends Content {
    @JsonProperty("archive_audio")
    protected String archiveAudio;

    /**
     * The Android-specific archive video; getArchiveVideo uses the plain archive_video value when
     * this one is empty.
     */
    @JsonProperty("archive_video_android")
    protected String archiveVideo;

    @JsonProperty("archive_video")
    protected String archiveVideoFallback;

    protected String description;

    @JsonProperty("given_date")
    protected long givenDate;

    protected List<LessonLiveStream> liveStreams;

    @JsonProperty("original_outline")
    protected String originalOutline;

    protected LessonSeries series;

    protected List<LessonSeries> seriesList;

    protected String speaker;

    /**
     * The JSON title is bound here rather than to the inherited field, and getTitle reads it.
     */
    @JsonProperty("title")
    protected String title2;

    /**
     * Equal when ids match; the identity check only reaches the same answer sooner.
     */
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o instanceof Lesson) {
            if (o == this)
                retVal = true;
            else if (((Lesson) o).getId() == getId())
                retVal = true;
        }
        return retVal;
    }

    public String getArchiveAudio() {
        return StringUtils.nullToEmpty(archiveAudio);
    }

    public String getArchiveVideo() {
        // Falls back to archiveVideoFallback when archiveVideo comes out empty after
        // StringUtils.nullToEmpty.
        return !StringUtils.nullToEmpty(archiveVideo).isEmpty() ? StringUtils.nullToEmpty(archiveVideo)
                : StringUtils.nullToEmpty(archiveVideoFallback);
    }

    public String getDescription() {
        return StringUtils.normalize(description);
    }

    public long getGivenDate() {
        return givenDate;
    }

    /**
     * Returns the audio URI of the first stream whose window contains the current time, or "" when
     * there are no streams, none is current, or its URI is null.
     */
    public String getLiveAudioStreamUrl() {
        String url = "";
        if (hasLiveStream()) {
            LessonLiveStream selectedStream = null;
            // Current time in whole seconds, to match the stream start and end values; both bounds
            // are inclusive, so a window of 1000 to 2000 matches at 1000, 1500 and 2000.
            long now = new Date().getTime() / 1000;
            for (LessonLiveStream lessonLiveStream : getLiveStreams()) {
                if (now >= lessonLiveStream.getStartDate() && now <= lessonLiveStream.getEndDate()) {
                    selectedStream = lessonLiveStream;
                    break;
                }
            }
            if (selectedStream != null)
                url = StringUtils.nullToEmpty(selectedStream.getAudioStreamUri());

        }
        return url;
    }

    /**
     * Same window search as the audio getter but returns the video URI; each call reads the clock
     * again, so a lesson can stop being live between calls.
     */
    public String getLiveStreamVideoUrl() {
        String url = "";
        if (hasLiveStream()) {
            LessonLiveStream selectedStream = null;
            long now = new Date().getTime() / 1000;
            for (LessonLiveStream lessonLiveStream : getLiveStreams()) {
                if (now >= lessonLiveStream.getStartDate() && now <= lessonLiveStream.getEndDate()) {
                    selectedStream = lessonLiveStream;
                    break;
                }
            }
            if (selectedStream != null)
                url = StringUtils.nullToEmpty(selectedStream.getVideoStreamUri());

        }
        return url;
    }

    public List<LessonLiveStream> getLiveStreams() {
        return liveStreams;
    }

    public String getOriginalOutline() {
        return StringUtils.normalize(originalOutline);
    }

    /**
     * A non-null series list wins and its first entry is returned, so an empty list throws
     * IndexOutOfBoundsException; otherwise the single series field is used.
     */
    public LessonSeries getSeries() {
        return seriesList != null ? seriesList.get(0) : series;
    }

    public String getSeriesTitle() {
        return getSeries() == null ? "" : getSeries().getTitle();
    }

    public String getSpeaker() {
        return StringUtils.nullToEmpty(speaker);
    }

    @Override
    public String getTitle() {
        return StringUtils.nullToEmpty(title2);
    }

    public boolean hasArchive() {
        return hasArchiveAudio() || hasArchiveVideo();
    }

    public boolean hasArchiveAudio() {
        return !getArchiveAudio().isEmpty();
    }

    public boolean hasArchiveVideo() {
        return !getArchiveVideo().isEmpty();
    }

    /**
     * True when at least one stream is listed, whether or not any is current.
     */
    public boolean hasLiveStream() {
        return getLiveStreams() != null && liveStreams.size() > 0;
    }

    public boolean isAudioLive() {
        return !getLiveAudioStreamUrl().isEmpty();
    }

    public boolean isLive() {
        return isVideoLive() || isAudioLive();
    }

    /**
     * Pending means nothing to play: no current live URL and no archive video or audio.
     */
    public boolean isPending() {
        return !isLive() && getArchiveVideo().isEmpty() && getArchiveAudio().isEmpty();
    }

    public boolean isVideoLive() {
        return !getLiveStreamVideoUrl().isEmpty();
    }
}
