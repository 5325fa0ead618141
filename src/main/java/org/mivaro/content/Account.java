/*
 * Abstract base for an account that serves as a share location and holds lists of campuses and
 * groups. The lists are copied in through the setters and handed out read-only. findShareLocation
 * searches them, or the account itself, by location type and id. Equality and toString rely on
 * getId and getName, which this class does not define, and toJson serialises through the app's
 * Jackson mapper.
 */
package org.mivaro.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.persistence.SerializableContent;

/**
 * Auto-detection of fields, getters and setters is off, so Jackson only handles members that carry
 * its annotations, here or in subclasses.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class Account implements Parcelable, ShareLocation, TableDataObject, SerializableContent {
    private List<Campus> campuses = new LinkedList<Campus>();
    private List<Group> groups = new LinkedList<Group>();

    public final String toJson() {
        TableContentMapper mapper = new TableContentMapper();
        String result = null;
        try {
            // An IOException is swallowed, so callers get null instead of an exception.
            result = mapper.writeValueAsString(this);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Returns null for a null type, for a type with no case below, or for an id with no match.
     */
    public final ShareLocation findShareLocation(LocationType locationType, long shareLocationId) {
        ShareLocation result = null;
        if (locationType == null){
            return null;
        }
        switch (locationType) {
            case CAMPUS:
                // The first campus with an equal id wins; later duplicates are not reached.
                for (Campus campus : getCampuses()) {
                    if (campus.getId() == shareLocationId) {
                        result = campus;
                        break;
                    }
                }
                break;
            case CHURCH:
                // A CHURCH location can only be the account itself, matched by its own id.
                if (getId() == shareLocationId) {
                    result = this;
                }
                break;
            case GROUP:
                for (Group group : getGroups()) {
                    if (group.getId() == shareLocationId) {
                        result = group;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    public abstract String getMainColor();
    public abstract Person getMember();
    public abstract int getNotificationCount();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two accounts are equal when their ids match, even if they are different subclasses.
        return o instanceof Account && o != null && ((Account) o).getId() == getId();
    }

    public List<Campus> getCampuses() {
        // The read-only view stays backed by the same list, so it reflects later setCampuses
        // calls.
        return Collections.unmodifiableList(campuses);
    }

    public List<Group> getGroups() {
        return Collections.unmodifiableList(groups);
    }

    public abstract void setMember(Person me);

    public void setCampuses(List<Campus> campuses) {
        // The list is cleared and refilled rather than replaced, keeping earlier views live; a
        // null argument leaves it empty.
        this.campuses.clear();
        if (campuses != null) {
            this.campuses.addAll(campuses);
        }
    }

    public void setGroups(List<Group> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
