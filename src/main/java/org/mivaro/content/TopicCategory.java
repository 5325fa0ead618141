/*
 * A topic category with an id, name and description, filled from JSON through field annotations
 * and passed between Android components through a Parcel.
 */
package org.mivaro.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicCategory extends Category {

	@JsonProperty("id")
	long categoryId;
	@JsonProperty("name")
	String name;
	@JsonProperty("description")
	String description;

	/**
	 * CREATOR uses this no-arg constructor, which leaves every field at its default.
	 */
	public TopicCategory() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getCategoryName() {
		return this.name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	@Override
	public long getId() {
		return this.categoryId;
	}

	@Override
	public void setId(long categoryId) {
		this.categoryId = categoryId;
	}
	
	@Override
	public void writeToParcel(Parcel pc, int flags) {
		// The write order long, string, string must match the read order in createFromParcel, or
		// fields come back shifted or mistyped.
		pc.writeLong(categoryId);
		pc.writeString(name);
		pc.writeString(description);
	}

	public static final Parcelable.Creator<TopicCategory> CREATOR = new Parcelable.Creator<TopicCategory>() {
		@Override
		public TopicCategory createFromParcel(Parcel pc) {
			TopicCategory category = new TopicCategory();
			category.categoryId = pc.readLong();
			category.name = pc.readString();
			category.description = pc.readString();
			
			return category;
		}

		@Override
		public TopicCategory[] newArray(int size) {
			return new TopicCategory[size];
		}
	};

}
