/*
 * A serve category read from JSON (id, serve_type_id, category_name) and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR must stay in step: they write and read the
 * same three fields in the same order.
 */
package org.mivaro.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ServeCategory extends Category {

	/**
	 * No file descriptors are written, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getCategoryName() {
		return categoryName;
	}

	@Override
	public long getId() {
		return categoryId;
	}

	public int getServeTypeId() {
		return serveTypeId;
	}

	@Override
	public void setId(long id) {
		this.categoryId = id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (long, int, string) must match the read order in createFromParcel, or
		// each field would be read from the wrong position.
		dest.writeLong(categoryId);
		dest.writeInt(serveTypeId);
		dest.writeString(categoryName);
	}

	public static final Parcelable.Creator<ServeCategory> CREATOR = new Parcelable.Creator<ServeCategory>() {
		public ServeCategory createFromParcel(Parcel in) {
			// Builds the object with the no-arg constructor and reads the fields back in the order
			// writeToParcel wrote them.
			ServeCategory c = new ServeCategory();
			c.categoryId = in.readLong();
			c.serveTypeId = in.readInt();
			c.categoryName = in.readString();
			return c;
		}

		public ServeCategory[] newArray(int size) {
			// Returns an array of nulls with the requested size, for the Parcelable framework to
			// fill.
			return new ServeCategory[size];
		}
	};

	@JsonProperty(value="id")
	long categoryId;
	@JsonProperty(value="serve_type_id")
	int serveTypeId;
	@JsonProperty(value="category_name")
	String categoryName;
	

}
