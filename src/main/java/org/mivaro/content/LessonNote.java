/*
 * Holds one user note on a lesson, which is serialized to and from JSON and persisted through a
 * LessonNoteDAO. Jackson auto-detection is switched off, so only the @JsonProperty fields take
 * part in JSON; assignmentId, header and dao are local state. The date getters take timestamps in
 * seconds and format them in the device's default time zone. onDataChanged pushes the current
 * state through the DAO layer.
 */
package org.mivaro.content;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.persistence.LessonNoteDAO;
import org.mivaro.persistence.SerializableContent;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.StringUtils;

@JsonAutoDetect(fieldVisibility=Visibility.NONE, 
		getterVisibility=Visibility.NONE, 
		setterVisibility=Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
public class LessonNote implements TableDataObject, SerializableContent {
	
	@JsonProperty("id")
	protected long id;
	
	@JsonProperty("lesson_id")
	protected long lessonId;
	
	@JsonProperty("created_church_member_id")
	protected long createdChurchMemberId;
	
	@JsonProperty("created_date")
	protected long createdDate;
	
	@JsonProperty("modified_date")
	protected long modifiedDate;
	
	@JsonProperty("note")
	protected String note;
	
	@JsonProperty("lesson")
	protected LessonNoteLesson lesson;
	
	/**
	 * Not mapped to JSON; LessonNoteDeserializer fills it from the first lesson_assignments entry.
	 */
	protected long assignmentId;
	
	/**
	 * Local flag with no JSON mapping, read through isHeader and set through setHeader.
	 */
	protected boolean header;
	
	private LessonNoteDAO dao;
	
	/**
	 * BaseApplication must already be initialized, because every instance fetches its DAO here,
	 * including instances made during deserialization.
	 */
	public LessonNote() {
		dao = BaseApplication.get().getDAOFactory().createLessonNoteDAO();	
	}
	
	/**
	 * Returns null when writing throws IOException, so callers must handle a null result.
	 */
	public final String toJson() {
		String result = null;
		TableContentMapper mapper = new TableContentMapper();
		try {
			result = mapper.writeValueAsString(this);
		} catch (IOException e) {}		
		return result;
	}
	
	/**
	 * Updates the note through the DAO held since construction, then adds the same note through a
	 * new DAO from the factory, in that order.
	 */
	@Override
	public final void onDataChanged() {
		dao.updateNote(this);
		DAOFactory factory = BaseApplication.get().getDAOFactory();
		factory.createLessonNoteDAO().addNote(this);
	}
	
	public long getAssignmentId() {
		return assignmentId;
	}
	
	public String getFormattedCreatedDate() {
		SimpleDateFormat df;
		Date d;
		// Timestamps are in seconds; a value of 90 becomes 90000 ms. Zero or a negative value
		// gives an empty string.
		if (createdDate > 0) {
			d = new Date((long) createdDate * 1000);
		} else {
			return "";
		}		
		df = new SimpleDateFormat("MM/dd/yy", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		// The created_on resource is used as a format string that receives the MM/dd/yy text.
		return String
				.format(BaseApplication.getAppContext().getString(R.string.created_on), df.format(d));			
	}
	
	public String getFormattedLessonCreatedDate() {
		SimpleDateFormat df;
		Date d;
		// lesson must be non-null; an unset given date returns null here, unlike the empty string
		// returned by the note's own date getters.
		if (lesson.getGivenDate() > 0) {
			d = new Date(lesson.getGivenDate() * 1000);
		} else {
			return null;
		}
		df = new SimpleDateFormat("MMM dd", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(d);
	}
	
	public String getFormattedLessonCreatedYear() {
		SimpleDateFormat df;
		Date d;
		if (lesson.getGivenDate() > 0) {
			d = new Date(lesson.getGivenDate() * 1000);
		} else {
			return null;
		}
		df = new SimpleDateFormat("yyyy", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(d);
	}
	
	/**
	 * Same seconds-to-milliseconds rule as the created date, formatted with the updated_on
	 * resource.
	 */
	public String getFormattedModifiedDate() {
		SimpleDateFormat df;
		Date d;
		if (modifiedDate > 0) {
			d = new Date((long) modifiedDate * 1000);
		} else {
			return "";
		}
		df = new SimpleDateFormat("MM/dd/yy", Locale.US);
		df.setTimeZone(TimeZone.getDefault());
		return String.format(BaseApplication.getAppContext().getString(R.string.updated_on),
				df.format(d));
	}
	
	public long getId() {
		return id;
	}
	
	public LessonNoteLesson getLesson() {
		return lesson;
	}

	public long getLessonId() {
		return lessonId;
	}

	/**
	 * Returns the stored text after passing it through StringUtils.normalize.
	 */
	public String getNote() {
		return StringUtils.normalize(note);
	}
	
	public boolean isHeader() {
		return header;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}
	
	public void setHeader(boolean header) {
		this.header = header;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Writes into the nested lesson, so lesson must already be set.
	 */
	public void setLessonDate(long givenDate) {
		this.lesson.givenDate = givenDate;
	}

	public void setLessonId(long lessonId) {
		this.lessonId = lessonId;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
}
