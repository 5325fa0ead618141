/*
 * Category of shared items with an id, serve type id and name. Jackson binds it from JSON, and it
 * also crosses Android component boundaries as a Parcelable.
 */
package org.mivaro.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedItemCategory extends Category {

    @JsonProperty("id")
    long categoryId;

    @JsonProperty("serve_type_id")
    int serveTypeId;

    @JsonProperty("category_name")
    String categoryName;

    public String getCategoryName() { return categoryName; }

    public long getId() { return categoryId; }

    public int getServeTypeId() { return serveTypeId; }

    public void setId(long id) {
        this.categoryId = id;
    }

    /**
     * Reads long, int, string in exactly the order writeToParcel writes them; changing either side
     * alone would misread every field after the change.
     */
    public static final Parcelable.Creator<SharedItemCategory> CREATOR = new Parcelable.Creator<SharedItemCategory>() {

        public final SharedItemCategory createFromParcel(Parcel source) {
            SharedItemCategory category = new SharedItemCategory();
            category.categoryId = source.readLong();
            category.serveTypeId = source.readInt();
            category.categoryName = source.readString();
            return category;
        }

        public final SharedItemCategory[] newArray(int size) {
            return new SharedItemCategory[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // getId returns categoryId, so this writes the same field CREATOR reads back first.
        dest.writeLong(this.getId());
        dest.writeInt(this.serveTypeId);
        dest.writeString(this.categoryName);
    }

}
