/*
 * Configures a Jackson 1.x ObjectMapper for the app's content model. One shared module maps each
 * content, assignment and collection class to its custom deserializer, and also maps
 * MobileNavigation to a serializer. Deserializers such as TagCollectionDeserializer and
 * TopicAssignmentDeserializer construct a new instance of this mapper for nested JSON, so nested
 * objects pass through the same registrations. Each constructor registers that module, then makes
 * field-level visibility the rule for both reading and writing.
 */
package org.mivaro.content.deserialization;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.mivaro.content.ArdentGiving;
import org.mivaro.content.ArdentGivingDeserializer;
import org.mivaro.content.Assignment;
import org.mivaro.content.AssignmentDeserializer;
import org.mivaro.content.Category;
import org.mivaro.content.CategoryCollection;
import org.mivaro.content.CategoryCollectionDeserializer;
import org.mivaro.content.CategoryDeserializer;
import org.mivaro.content.Church;
import org.mivaro.content.ChurchDeserializer;
import org.mivaro.content.ChurchPreferenceCollection;
import org.mivaro.content.ChurchPreferenceCollectionDeserializer;
import org.mivaro.content.CommentCollection;
import org.mivaro.content.CommentCollectionDeserializer;
import org.mivaro.content.FriendCollection;
import org.mivaro.content.FriendCollectionDeserializer;
import org.mivaro.content.Lesson;
import org.mivaro.content.LessonAssignment;
import org.mivaro.content.LessonAssignmentDeserializer;
import org.mivaro.content.LessonCollection;
import org.mivaro.content.LessonCollectionDeserializer;
import org.mivaro.content.LessonDeserializer;
import org.mivaro.content.LessonNote;
import org.mivaro.content.LessonNoteCollection;
import org.mivaro.content.LessonNoteCollectionDeserializer;
import org.mivaro.content.LessonNoteDeserializer;
import org.mivaro.content.LessonSeries;
import org.mivaro.content.LessonSeriesAssignment;
import org.mivaro.content.LessonSeriesAssignmentDeserializer;
import org.mivaro.content.LessonSeriesDeserializer;
import org.mivaro.content.MobileNavigation;
import org.mivaro.content.MobileNavigationDeserializer;
import org.mivaro.content.MobileNavigationSerializer;
import org.mivaro.content.Notification;
import org.mivaro.content.NotificationCollection;
import org.mivaro.content.NotificationCollectionDeserializer;
import org.mivaro.content.NotificationDeserializer;
import org.mivaro.content.Prayer;
import org.mivaro.content.PrayerAssignment;
import org.mivaro.content.PrayerAssignmentDeserializer;
import org.mivaro.content.PrayerAssignmentPrayerCollection;
import org.mivaro.content.PrayerAssignmentPrayerCollectionDeserializer;
import org.mivaro.content.PrayerDeserializer;
import org.mivaro.content.PushNotificationDeviceCollection;
import org.mivaro.content.PushNotificationDeviceCollectionDeserializer;
import org.mivaro.content.QuickNotesCollection;
import org.mivaro.content.QuickNotesCollectionDeserializer;
import org.mivaro.content.RequestCollection;
import org.mivaro.content.RequestCollectionDeserializer;
import org.mivaro.content.Serve;
import org.mivaro.content.ServeAssignment;
import org.mivaro.content.ServeAssignmentDeserializer;
import org.mivaro.content.ServeDeserializer;
import org.mivaro.content.ServeSignUpCollection;
import org.mivaro.content.ServeSignupCollectionDeserializer;
import org.mivaro.content.SharedItem;
import org.mivaro.content.SharedItemAssignment;
import org.mivaro.content.SharedItemAssignmentDeserializer;
import org.mivaro.content.SharedItemDeserializer;
import org.mivaro.content.StreamCollection;
import org.mivaro.content.StreamCollectionDeserializer;
import org.mivaro.content.StreamItem;
import org.mivaro.content.StreamItemDeserializer;
import org.mivaro.content.Tag;
import org.mivaro.content.TagCollection;
import org.mivaro.content.TagCollectionDeserializer;
import org.mivaro.content.TagDeserializer;
import org.mivaro.content.Topic;
import org.mivaro.content.TopicAssignment;
import org.mivaro.content.TopicAssignmentDeserializer;
import org.mivaro.content.TopicDeserializer;

/**
 * Extends ObjectMapper so that callers get the module and visibility settings just by constructing
 * it; any ObjectMapper method can still be used on it.
 */
public class TableContentMapper extends ObjectMapper {

	/**
	 * The module is static, so every instance registers the same module object. The static block
	 * below fills it once, when the class loads and before any constructor runs. The Version only
	 * labels the module, with null for snapshot info.
	 */
	private static SimpleModule module = new SimpleModule("TableContentModule", new Version(1, 0, 0, null));
	
	static {
		// Each addDeserializer call keys on one class, and registering that class again would
		// replace its entry; each class appears exactly once in this list.
		module.addDeserializer(TopicAssignment.class, new TopicAssignmentDeserializer());
		module.addDeserializer(Topic.class, new TopicDeserializer());
		module.addDeserializer(Prayer.class, new PrayerDeserializer());
		module.addDeserializer(PrayerAssignment.class, new PrayerAssignmentDeserializer());		
		module.addDeserializer(Serve.class, new ServeDeserializer());		
		module.addDeserializer(ServeAssignment.class, new ServeAssignmentDeserializer());		
		module.addDeserializer(SharedItem.class, new SharedItemDeserializer());
		module.addDeserializer(SharedItemAssignment.class, new SharedItemAssignmentDeserializer());
		// Assignment has its own entry apart from TopicAssignment and the other subclasses,
		// because the deserializer is looked up for the class being requested. For example,
		// readValue(node, Topic.class) picks TopicDeserializer.
		module.addDeserializer(Assignment.class, new AssignmentDeserializer());
		module.addDeserializer(StreamItem.class, new StreamItemDeserializer());
		module.addDeserializer(CategoryCollection.class, new CategoryCollectionDeserializer());
		module.addDeserializer(StreamCollection.class, new StreamCollectionDeserializer());
		module.addDeserializer(Category.class, new CategoryDeserializer());
		module.addDeserializer(Notification.class, new NotificationDeserializer());
		module.addDeserializer(NotificationCollection.class, new NotificationCollectionDeserializer());
		module.addDeserializer(CommentCollection.class, new CommentCollectionDeserializer());
		module.addDeserializer(Lesson.class, new LessonDeserializer());
		module.addDeserializer(LessonAssignment.class, new LessonAssignmentDeserializer());
		module.addDeserializer(LessonSeries.class, new LessonSeriesDeserializer());
		module.addDeserializer(LessonSeriesAssignment.class, new LessonSeriesAssignmentDeserializer());
		module.addDeserializer(FriendCollection.class, new FriendCollectionDeserializer());
		module.addDeserializer(PrayerAssignmentPrayerCollection.class, new PrayerAssignmentPrayerCollectionDeserializer());
		module.addDeserializer(MobileNavigation.class, new MobileNavigationDeserializer());
		module.addDeserializer(LessonCollection.class, new LessonCollectionDeserializer());
		module.addDeserializer(LessonNoteCollection.class, new LessonNoteCollectionDeserializer());
		module.addDeserializer(ServeSignUpCollection.class, new ServeSignupCollectionDeserializer());
		module.addDeserializer(QuickNotesCollection.class, new QuickNotesCollectionDeserializer());
		module.addDeserializer(RequestCollection.class, new RequestCollectionDeserializer());
		module.addDeserializer(PushNotificationDeviceCollection.class, new PushNotificationDeviceCollectionDeserializer());
		module.addDeserializer(Church.class, new ChurchDeserializer());
		module.addDeserializer(ChurchPreferenceCollection.class, new ChurchPreferenceCollectionDeserializer());
		// MobileNavigation is the only class given a serializer, so writing it goes through
		// MobileNavigationSerializer while every other class gets the default field-based output.
		module.addSerializer(MobileNavigation.class, new MobileNavigationSerializer());
		// The two Tag entries let TagCollectionDeserializer resolve each element of its data array
		// through TagDeserializer into a member tag or a group tag.
		module.addDeserializer(TagCollection.class, new TagCollectionDeserializer());
		module.addDeserializer(Tag.class, new TagDeserializer());
		module.addDeserializer(ArdentGiving.class, new ArdentGivingDeserializer());
		module.addDeserializer(LessonNote.class, new LessonNoteDeserializer());
	}

	public TableContentMapper() {
		// Adding the module to this instance is what makes the registrations above take effect;
		// without it, the mapper falls back to Jackson's default bean handling.
		registerModule(module);
		// Fields of any access level are detected while getters and setters are ignored, so
		// private fields such as Task.taskId bind through their annotations. A method with an
		// explicit @JsonProperty, such as TopicAssignment.getTopicId, is still included.
		setVisibilityChecker(
				getSerializationConfig().getDefaultVisibilityChecker()
						.withFieldVisibility(JsonAutoDetect.Visibility.ANY)
						.withGetterVisibility(JsonAutoDetect.Visibility.NONE)
						.withSetterVisibility(JsonAutoDetect.Visibility.NONE));
		// Sets field detection to any access level once more on the mapper's current checker,
		// which leaves the result of the call above unchanged.
		setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
	}
	
	
}
