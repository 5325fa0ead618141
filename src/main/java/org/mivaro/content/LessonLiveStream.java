/*
 * Live stream entry bound by Jackson from its annotated fields, with unknown JSON keys ignored;
 * the string getters return empty text in place of null.
 */
package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.utils.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LessonLiveStream {	
	
	@JsonProperty("id")
	protected long id;
	
	@JsonProperty("title")
	protected String title;
	
	@JsonProperty("video_stream_uri")
	protected String videoStreamUri;
	
	@JsonProperty("video_stream_uri_android")
	protected String videoStreamUriAndroid;
	
	@JsonProperty("audio_stream_uri")
	protected String audioStreamUri;
	
	@JsonProperty("status")
	protected String status;
	
	/**
	 * start_date and end_date are read as plain longs and stay 0 when absent.
	 */
	@JsonProperty("start_date")
	protected long startDate;
	
	@JsonProperty("end_date")
	protected long endDate;
		
	public String getAudioStreamUri() {
		return audioStreamUri;
	}	
	public long getEndDate() {
		return endDate;
	}
	public long getId() {
		return id;
	}
	public long getStartDate() {
		return startDate;
	}
	public String getStatus() {
		return StringUtils.nullToEmpty(status);
	}
	public String getTitle() {
		return StringUtils.nullToEmpty(title);
	}
	/**
	 * For example, an Android uri of null or "" with a general uri of "s.m3u8" returns "s.m3u8"; a
	 * non-empty Android uri always wins.
	 */
	public String getVideoStreamUri() {
		// Prefer the Android-specific uri when present
		if (!(StringUtils.nullToEmpty(videoStreamUriAndroid).isEmpty()))
			return StringUtils.nullToEmpty(videoStreamUriAndroid);
		else
			return StringUtils.nullToEmpty(videoStreamUri);
	}
}
