/*
 * Shared item content bound from JSON. It holds description, tasks, type, counts, serve date,
 * finished flag, category, address and sign-ups. SharedItemDeserializer fills the package-private
 * fields directly, and getServeDateString turns the date, held in seconds, into display text.
 * Sign-up replacement is serialized on a private lock, so the list object itself is never swapped.
 */
package org.mivaro.content;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedItem extends Content {

    public static final String TAG = SharedItem.class.getSimpleName();

    @JsonProperty("zip")
    String zip;

    @JsonProperty("country")
    String country;

    /**
     * connectType, tags, typeId and fileBinId have no JsonProperty and are reached only through
     * their accessors; typeId is copied from type's id by SharedItemDeserializer.
     */
    private String connectType;

    private List<String> tags;

    private int typeId;

    private String fileBinId;

    @JsonProperty("description")
    String description;

    @JsonProperty("type")
    Type type;

    @JsonProperty("tasks")
    List<Task> tasks;

    @JsonProperty("people_needed")
    int peopleNeeded;

    @JsonProperty("signup_count")
    int signUpCount;

    @JsonProperty("serve_date")
    long serveDate;

    @JsonProperty("serve_date_type")
    String serveDateType;

    /**
     * Held as a boolean; the deserializer maps it_is_finished to true only when the value is 1.
     */
    @JsonProperty("it_is_finished")
    boolean itIsFinished;

    /**
     * The deserializer fills this from the first entry of the categories array, not from
     * serve_category_id.
     */
    @JsonProperty("serve_category_id")
    long categoryId;

    /**
     * The deserializer fills this from type.description.
     */
    @JsonProperty("")
    String serveTypeDescription;

    @JsonProperty("address_1")
    String address1;

    @JsonProperty("address_2")
    String address2;

    @JsonProperty("city")
    String city;

    @JsonProperty("state")
    String state;

    /**
     * Guards the clear-and-add in setSignUps so no other caller can see the list half replaced.
     */
    @JsonIgnore
    private final Object signUpsLock = new Object();

    /**
     * The "none" default holds only until deserialization, which writes the asText result, an
     * empty string when address_type is absent.
     */
    @JsonProperty("address_type")
    String addressType = "none";

    /**
     * Created here so setSignUps can clear and refill it in place.
     */
    @JsonProperty("signups")
    List<ServeSignUp> signUps = new LinkedList<ServeSignUp>();

    public String getAddress1() { return address1; }

    public String getAddress2() { return address2; }

    public String getAddressType() { return addressType; }

    public long getCategoryId() { return categoryId; }

    public String getCity() { return city; }

    public String getConnectType() { return connectType; }

    public String getCountry() { return country; }

    public String getDescription() { return description; }

    public String getFileBinId() { return fileBinId; }

    public boolean getItIsFinished() { return itIsFinished; }

    public int getPeopleNeeded() { return peopleNeeded; }

    public long getServeDate() { return serveDate; }

    /**
     * serveDate holds seconds since the epoch: 86400 becomes 86400000 ms before formatting as "MMM
     * dd, yyyy" with US month names in the device's default time zone.
     */
    public String getServeDateString() {
        String text;

        if (serveDate > 0) {
            Date date = new Date(serveDate * 1000);
            DateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            df.setTimeZone(TimeZone.getDefault());

            text = df.format(date);
            // A formatted value reading "null" in any case is replaced by the localized unknown
            // text.
            if (text.toLowerCase().equals("null")) {
                text = BaseApplication.getAppContext().getString(R.string.unknown_string_value);
            }
        } else {
            // Zero or negative dates, including an absent serve_date read as 0, show the unknown
            // text.
            text = BaseApplication.getAppContext().getString(R.string.unknown_string_value);
        }

        return text;
    }

    public String getServeDateType() { return serveDateType; }

    public String getServeTypeDescription() { return serveTypeDescription; }

    public int getSignUpCount() { return signUpCount; }

    public String getState() { return state; }

    public List<String> getTags() { return tags; }

    public List<Task> getTasks() { return tasks; }

    /**
     * Returns the description field, the same value as getDescription, not serveTypeDescription.
     */
    public String getTypeDescription() { return description; }

    public int getTypeId() { return typeId; }

    public String getZip() { return zip; }

    public void setAddress1(String address1) { this.address1 = address1; }

    public void setAddress2(String address2) { this.address2 = address2; }

    public void setAddressType(String addressType) { this.addressType = addressType; }

    /**
     * Copies the category's id, and a null category resets the id to 0.
     */
    public void setCategoryId(Category category) {
        if (category != null) {
            this.categoryId = category.getId();
        } else {
            this.categoryId = 0;
        }
    }

    public void setCity(String city) { this.city = city; }

    public void setConnectType(String connectType) { this.connectType = connectType; }

    public void setCountry(String country) { this.country = country; }

    /**
     * Expects seconds, the same unit getServeDateString multiplies by 1000.
     */
    public void setDate(long serveDate) { this.serveDate = serveDate; }

    public void setDateType(String serveDateType) { this.serveDateType = serveDateType; }

    public void setDescription(String description) { this.description = description; }

    public void setFileBinId(String fileBinId) { this.fileBinId = fileBinId; }

    public void setItIsFinished(boolean itIsFinished) { this.itIsFinished = itIsFinished; }

    public void setPersonCount(int peopleNeeded) { this.peopleNeeded = peopleNeeded; }

    public void setSignUpCount(int signUpCount) { this.signUpCount = signUpCount; }

    /**
     * A null argument is ignored and leaves the current sign-ups. Otherwise the entries are copied
     * into the existing list, so references to that list see the new contents.
     */
    public void setSignUps(List<ServeSignUp> signUps) {
        if (signUps != null) {
            synchronized (signUpsLock) {
                this.signUps.clear();
                this.signUps.addAll(signUps);
            }
        }
    }

    public void setState(String state) { this.state = state; }

    public void setTags(List<String> tags) { this.tags = tags; }

    public void setTasks(List<Task> tasks) { this.tasks = tasks; }

    public void setTypeId(int typeId) { this.typeId = typeId; }

    public void setZip(String zip) { this.zip = zip; }
}
