/*
 * Enumerates the kinds of content items, each tied to a lowercase wire name that toString returns;
 * a static map built from those names lets fromString turn text back into a constant.
 */
package org.mivaro.content;

import java.util.HashMap;

/**
 * This list contains all of the different types of items that we have in our content system
 *
 */
public enum ContentType {
	PRAYER("prayer"),
	SERVE("serve"),
	TOPIC("topic"),
	LESSON("lesson"),
	LESSON_SERIES("lesson_series"),
	SHARED_ITEM("shared_item");

	/**
	 * Keyed by each constant's toString value and filled once in the static block below, so a new
	 * constant also needs a put there or fromString will not find it.
	 */
	private static HashMap<String, ContentType> lookupByName = new HashMap<String, ContentType>();

	static {
		lookupByName.put(PRAYER.toString(), PRAYER);
		lookupByName.put(SERVE.toString(), SERVE);
		lookupByName.put(TOPIC.toString(), TOPIC);
		lookupByName.put(LESSON.toString(), LESSON);
		lookupByName.put(LESSON_SERIES.toString(), LESSON_SERIES);
		lookupByName.put(SHARED_ITEM.toString(), SHARED_ITEM);
	}

	/**
	 * Lowercases before lookup, so "Lesson_Series" gives LESSON_SERIES; an unknown name gives null
	 * and a null argument throws NullPointerException.
	 */
	public static ContentType fromString(String typeValue) {
		return lookupByName.get(typeValue.toLowerCase());
	}

	private String value;

	private ContentType(String val) {
		this.value = val;
	}

	@Override
	public final String toString() {
		return value;
	}
}
