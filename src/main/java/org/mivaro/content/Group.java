/*
 * Models a group from the API that also serves as a search result, a share location and a
 * serializable entity. Auto-detection is switched off, so only the annotated fields bind, and
 * leaders, members, the cached node and the stream stay out of toJson output. Identity comes from
 * getId, which prefers group_id over the older id, and equals and hashCode both use it. The
 * address getters turn missing parts into empty text and drop the separators that would be left
 * over.
 */
package org.mivaro.content;

import android.content.res.Resources;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.persistence.SerializableContent;
import org.mivaro.utils.BaseApplication;

/**
 * This represents a Group
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements SearchItem, ShareLocation, SerializableContent {

  @JsonProperty("active")
  private String active;
  @JsonProperty("address_1")
  private String address1;
  @JsonProperty("address_2")
  private String address2;

  @JsonProperty("avatar")
  private Avatar avatar;
  @JsonProperty("banner")
  private Avatar banner;

  @JsonProperty("campus")
  private Campus campus;
  @JsonProperty("category")
  private GroupCategory category;
  @JsonProperty("city")
  private String city;
  @JsonProperty("description")
  private String description;
  @JsonProperty("group_id")
  private int groupId;
  @JsonProperty("hidden")
  private String hidden;
  @JsonProperty("id")
  private int legacyId;
  @JsonProperty("meeting_time")
  private String meetingTime;

  @JsonProperty("member_count")
  private int memberCount;
  @JsonProperty("name")
  private String name;
  @JsonProperty("private")
  private String privateFlag;
  @JsonProperty("state")
  private String state;
  @JsonProperty("zip")
  private String zip;


  // leaders and members
  private List<GroupMember> leaders;
  /**
   * Leader and member lists are filled through their setters, not from the group JSON.
   */
  private List<GroupMember> members;
  /**
   * Optional raw JSON; when set, getSearchTitle reads the name from it instead of the name field.
   */
  private JsonNode jsonNode;
  /**
   * Starts bound to this group, and setStream puts a fresh one in place of null, so getStream
   * never returns null.
   */
  private LocationStream stream = new LocationStream(this);

  /**
   * Serializes through TableContentMapper and returns null when writing fails.
   */
  public final String toJson() {
    final TableContentMapper mapper = new TableContentMapper();
    String json = null;
    try {
      json = mapper.writeValueAsString(this);
    } catch (IOException e) {
      // serialization failed; return null
    }
    return json;
  }

  @Override
  public boolean equals(Object o) {
    // Groups are equal when getId matches, so a group_id of 5 and a legacy id of 5 count as the
    // same group.
    return o instanceof Group && o != null && ((Group) o).getId() == getId();
  }

  @Override
  public int hashCode() {
    // Uses the id itself as the hash, consistent with equals.
    return getId();
  }

  public String getActive() {
    return active;
  }

  public String getAddress1() {
    return address1;
  }

  public String getAddress2() {
    return address2;
  }

  public String getAvatarImageHuge() {
    return avatar != null ? avatar.getHuge() : null;
  }

  public String getAvatarImageLarge() {
    return avatar != null ? avatar.getLarge() : null;
  }

  public String getAvatarImageMedium() {
    return avatar != null ? avatar.getMedium() : null;
  }

  /**
   * Gives the same value as getBannerImageMedium.
   */
  public String getBannerImage() {
    return banner != null ? banner.getMedium() : null;
  }

  public String getBannerImageHuge() {
    return banner != null ? banner.getHuge() : null;
  }

  public String getBannerImageLarge() {
    return banner != null ? banner.getLarge() : null;
  }

  public String getBannerImageMedium() {
    return banner != null ? banner.getMedium() : null;
  }

  public String getCampus() {
    return campus != null ? campus.getName() : null;
  }

  /**
   * Stores "" in place of a missing city, so getCityAndState and getFullAddress never see null
   * here.
   */
  public String getCity() {
    if (city == null)
      city = "";
    return city;
  }

  /**
   * Drops the comma when a part is missing: ("Austin","TX") gives "Austin, TX", ("Austin","")
   * gives "Austin", and ("","") gives "" because ", " trims to a lone comma.
   */
  public String getCityAndState() {
    String retVal = String.format("%s, %s", getCity(), getState());
    if (retVal.trim().equals(","))
      retVal = "";
    else if (getCity().isEmpty())
      retVal = String.format("%s", getState());
    else if (getState().isEmpty())
      retVal = String.format("%s", getCity());
    return retVal;
  }

  public String getDayAndTime() {
    return meetingTime;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The feed header is the banner's large image, or null without a banner.
   */
  @Override
  public String getFeedHeader() {
    return banner != null ? banner.getLarge() : null;
  }

  /**
   * Lines are joined with newlines; address2 adds a middle line only when non-empty, and with an
   * empty or null address1 and no address2 the result is just "Austin, TX 78701".
   */
  public String getFullAddress() {
    String retVal = null;
    if (getAddress2() != null && !getAddress2().isEmpty())
      retVal = String.format("%s\n%s\n%s %s", getAddress1(), getAddress2(), getCityAndState(), getZip());
    else {
      retVal = String.format("%s\n%s %s", getAddress1(), getCityAndState(), getZip());
      if (getAddress1() == null || getAddress1().isEmpty())
        retVal = String.format("%s %s", getCityAndState(), getZip());
    }
    return retVal.trim().equals(",") ? "" : retVal;
  }

  public String getHidden() {
    return hidden;
  }

  @Override
  public int getId() {
    // group_id wins when positive, otherwise the legacy id is used: group_id 0 and id 42 give 42.
    return groupId > 0 ? groupId : legacyId;
  }

  public List<GroupMember> getLeaders() {
    return leaders;
  }

  @Override
  public LocationType getLocationType() {
    return LocationType.GROUP;
  }

  public int getMemberCount() {
    return memberCount;
  }

  public List<GroupMember> getMembers() {
    return members;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPreviewUrl() {
    // Unlike the other avatar getters, this returns "" rather than null when there is no avatar.
    return avatar != null ? avatar.getMedium() : "";
  }

  public String getPrivate() {
    return privateFlag;
  }

  @Override
  public String getSearchDetails() {
    // Needs the application context from BaseApplication; the member count both selects the plural
    // form and fills in the number.
    Resources res = BaseApplication.getAppContext().getResources();
    return res.getQuantityString(R.plurals.numberOfMembers, memberCount, memberCount);
  }

  @Override
  public String getSearchTitle() {
    // When the cached node is set it must hold a name key.
    return jsonNode == null ? name : jsonNode.get("name").getTextValue();
  }

  public String getState() {
    if (state == null)
      state = "";
    return state;
  }

  @Override
  public LocationStream getStream() {
    return stream;
  }

  public String getType() {
    // The category's value, or null when the group has no category.
    return category != null ? category.getValue() : null;
  }

  @Override
  public int getViewType() {
    return RowType.LIST_ITEM.ordinal();
  }

  public String getZip() {
    if (zip == null)
      zip = "";
    return zip;
  }

  public void setLeaders(List<GroupMember> leaders) {
    this.leaders = leaders;
  }

  public void setMembers(List<GroupMember> members) {
    this.members = members;
  }

  @Override
  public void setStream(LocationStream stream) {
    if (stream == null)
      this.stream = new LocationStream(this);
    else
      this.stream = stream;
  }

  @Override
  public String toString() {
    return getName();
  }
}
