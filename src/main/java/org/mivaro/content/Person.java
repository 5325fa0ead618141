package org.mivaro.content;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.MemberTask;
import org.mivaro.utils.BaseApplication;

/**
 * Abstract representation of a user.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Person implements MemberDirectoryItem, SearchItem {

    @JsonProperty("id")
    private int id;

    @JsonProperty("first_name")
    String firstName;

    @JsonProperty("last_name")
    String lastName;

    @JsonProperty("gender")
    String gender;

    @JsonProperty("about_me")
    private String aboutMe;

    @JsonProperty("name")
    String name;

    @JsonProperty("email")
    String email;

    @JsonProperty("phone_home")
    String phoneHome;

    @JsonProperty("phone_work")
    String phoneWork;

    @JsonProperty("phone_church")
    String phoneChurch;

    @JsonProperty("phone_mobile")
    String phoneMobile;

    @JsonProperty("address_1")
    String address1;

    @JsonProperty("address_2")
    String address2;

    @JsonProperty("city")
    String city;

    @JsonProperty("state")
    String state;

    @JsonProperty("zip")
    String zip;

    @JsonProperty("country")
    String country;

    @JsonProperty("level")
    String level;

    /**
     * Flag where 1 means set. isActive, isDenied, isPending and isFrozen compare it with 1 or 0.
     */
    @JsonProperty("active")
    int active;

    @JsonProperty("frozen")
    int frozen;

    @JsonProperty("created_date")
    long createdDate;

    @JsonProperty("modified_date")
    long modifiedDate;

    @JsonProperty("avatar")
    Avatar avatar;

    @JsonProperty("notification_count")
    private int notificationCount;

    @JsonProperty("banner")
    private Avatar banner;

    /**
     * Equality depends only on id. Two instances with different details but the same id are equal,
     * and PagedCollectionLoader relies on this when it merges pages.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Person && ((Person) obj).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    /**
     * Get get about me.
     *
     * @return A {@link String} representing the about me for the user.
     */
    public String getAboutMe() {
        // Text getters return "" instead of null, so callers can call isEmpty or format without
        // checks. Image getters, by contrast, return null when there is no avatar or banner.
        return aboutMe == null ? "" : aboutMe;
    }

    /**
     * Get address line1.
     *
     * @return A {@link String} representing the address line 1 for the user.
     */
    public String getAddress1() {
        return address1 == null ? "" : address1;
    }

    /**
     * Get address line 2.
     *
     * @return A {@link String} representing the address line 2 for the user.
     */
    public String getAddress2() {
        return address2 == null ? "" : address2;
    }

    /**
     * Get the avatar.
     *
     * @return An {@link Avatar} object representing the avatar for the user.
     */
    public Avatar getAvatar() {
        return avatar;
    }

    /**
     * Get the huge avatar image url
     *
     * @return A {@link String} representing the image url of the user's avatar.
     */
    public String getAvatarImageHuge() {
        return avatar != null ? avatar.getHuge() : null;
    }

    /**
     * Get the large avatar image url
     *
     * @return A {@link String} representing the image url of the user's avatar.
     */
    public String getAvatarImageLarge() {
        return avatar != null ? avatar.getLarge() : null;
    }

    /**
     * Get the medium avatar image url
     *
     * @return A {@link String} representing the image url of the user's avatar.
     */
    public String getAvatarImageMedium() {
        return avatar != null ? avatar.getMedium() : null;
    }

    /**
     * Get the banner image url
     *
     * @return A {@link String} representing the image url of the user's banner.
     */
    public String getBannerImage() {
        // Returns the same size as getBannerImageMedium.
        return banner != null ? banner.getMedium() : null;
    }

    /**
     * Get the banner image url for huge
     *
     * @return A {@link String} representing the image url of the user's banner.
     */
    public String getBannerImageHuge() {
        return banner != null ? banner.getHuge() : null;
    }

    /**
     * Get the banner image url for large
     *
     * @return A {@link String} representing the image url of the user's banner.
     */
    public String getBannerImageLarge() {
        return banner != null ? banner.getLarge() : null;
    }


    /**
     * Get the banner image url for medium
     *
     * @return A {@link String} representing the image url of the user's banner.
     */
    public String getBannerImageMedium() {
        return banner != null ? banner.getMedium() : null;
    }

    /**
     * Get the city.
     *
     * @return A {@link String} representing the city of this user.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    /**
     * Get the full name of the this user's city and state.
     * This will handle leaving out the comma if the city or the state is empty.
     *
     * @return A {@link String} representing the full city and state of the user.
     */
    public String getCityAndState() {
        // Examples: "Austin" with "TX" gives "Austin, TX", and "Austin" with an empty state gives
        // "Austin". When both are empty the format yields ", ", which trims to "," and becomes "".
        String cityAndState = String.format("%s, %s", getCity(), getState());
        if (cityAndState.trim().equals(",")) {
            cityAndState = "";
        } else if (getCity().isEmpty()) {
            cityAndState = String.format("%s", getState());
        } else if (getState().isEmpty()) {
            cityAndState = String.format("%s", getCity());
        }
        return cityAndState;
    }

    /**
     * Get the country.
     *
     * @return A {@link String} representing the country of this user.
     */
    public String getCountry() {
        return country == null ? "" : country;
    }

    @Override
    public String getDirectoryDetails() {
        return this.getCityAndState();
    }

    /**
     * Get the email.
     *
     * @return A {@link String} representing the email of this user.
     */
    public String getEmail() {
        return email == null ? "" : email;
    }

    /**
     * Get the first name.
     *
     * @return A {@link String} representing the first name of this user.
     */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    /**
     * Get the full address.
     *
     * @return A {@link String} representing the full address of this user.
     */
    public String getFullAddress() {
        // Lines are joined with "\n", and the zip follows city and state after a space. For
        // example, with no second line: "1 Main St\nAustin, TX 78701". With no first line either:
        // "Austin, TX 78701".
        String address = null;
        if (getAddress2() != null && !getAddress2().isEmpty()) {
            address = String.format("%s\n%s\n%s %s", getAddress1(), getAddress2(), getCityAndState(), getZip());
        } else {
            address = String.format("%s\n%s %s", getAddress1(), getCityAndState(), getZip());
            if (getAddress1() == null || getAddress1().isEmpty()) {
                address = String.format("%s %s", getCityAndState(), getZip());
            }
        }

        if (address.trim().equals(",")) {
            address = "";
        }

        return address;
    }

    /**
     * Get the gender
     *
     * @return A {@link String} representing the gender of this user.
     */
    public String getGender() {
        // Any value starting with a lowercase "f" maps to "female". Every other non-empty value
        // maps to "male".
        if (gender == null || gender.length() == 0) {
            return "";
        }

        return gender.startsWith("f") ? "female" : "male";
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getImage() {
        return avatar != null ? avatar.getMedium() : null;
    }

    /**
     * Get the last name.
     *
     * @return A {@link String} representing the last name of this user.
     */
    @Override
    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    /**
     * Get the level.
     *
     * @return A {@link String} representing the level of this user.
     */
    public String getLevel() {
        return level == null ? "" : level;
    }

    /**
     * Get the name.
     *
     * @return A {@link String} representing the name of this user.
     */
    @Override
    public String getName() {
        // The server's name field is preferred. Otherwise first and last names are joined with a
        // space. When both are empty that gives a single space, which is turned into "". When only
        // one is present, a leading or trailing space remains.
        String str = "";
        if (name != null) {
            str = name;
        } else {
            str = String.format("%s %s", this.getFirstName(), this.getLastName());
            if (str.length() == 1) {
                str = "";
            }
        }
        return str;
    }

    /**
     * Get the notification count.
     *
     * @return An {@link int} value, the number of notifications that the user has.
     */
    public int getNotificationCount() {
        return notificationCount;
    }

    /**
     * Get the Phone Number of the user's church.
     *
     * @return A {@link String} representing the phone number of this user's church.
     */
    public String getPhoneChurch() {
        return phoneChurch == null ? "" : phoneChurch;
    }

    /**
     * Get the home phone number.
     *
     * @return A {@link String} representing the home phone number.
     */
    public String getPhoneHome() {
        return this.phoneHome == null ? "" : phoneHome;
    }

    /**
     * Get the mobile phone number.
     *
     * @return A {@link String} representing the mobile phone number.
     */
    public String getPhoneMobile() {
        return this.phoneMobile == null ? "" : this.phoneMobile;
    }

    /**
     * Get the work phone number.
     *
     * @return A {@link String} representing the work phone number.
     */
    public String getPhoneWork() {
        return this.phoneWork == null ? "" : this.phoneWork;
    }

    @Override
    public String getPreviewUrl() {
        return getImage();
    }

    @Override
    public String getSearchDetails() {
        // The comma is added only when both parts exist. For example, "Austin, TX" and "TX".
        String cityText = this.getCity();
        String stateText = this.getState();
        String details = "";

        if (cityText.length() > 0 && stateText.length() > 0) {
            cityText += ", ";
        }

        details = cityText + stateText;
        return details.trim();
    }

    @Override
    public String getSearchTitle() {
        // Ignores the name field and always joins first and last name, so two empty names give "
        // ".
        return String.format("%s %s", this.getFirstName(), this.getLastName());
    }

    /**
     * Get the state.
     *
     * @return A {@link String} representing the state of the user.
     */
    public String getState() {
        return state == null ? "" : state;
    }

    @Override
    public int getViewType() {
        // Uses the enum ordinal, so reordering RowType changes this value.
        return SearchItem.RowType.LIST_ITEM.ordinal();
    }

    /**
     * Get the zip code.
     *
     * @return A {@link String} representing the zipcode of this user.
     */
    public String getZip() {
        return zip == null ? "" : zip;
    }

    /**
     * Get whether or not the user is active.
     *
     * @return A {@link boolean} representing if user is active.
     */

    @JsonIgnore
    public boolean isActive() {
        // Active requires the active flag to be 1, frozen to be 0, and a level of member, owner or
        // admin in any case. A "pending" level never counts as active.
        return this.active == 1 && this.frozen == 0 &&
                ("member".equalsIgnoreCase(this.getLevel()) || "owner".equalsIgnoreCase(this.getLevel()) || "admin".equalsIgnoreCase(this.getLevel()));
    }

    /**
     * Get whether or not the user is denied.
     *
     * @return A {@link boolean} representing if user is denied.
     */
    @JsonIgnore
    public boolean isDenied() {
        // Any value other than 1, including 0, counts as denied.
        return this.active != 1;
    }

    /**
     * Get whether or not the user is frozen.
     *
     * @return A {@link boolean} representing if user is frozen.
     */
    @JsonIgnore
    public boolean isFrozen() {
        // Denied takes precedence, so a denied member never reports frozen.
        return this.frozen == 1 && !this.isDenied();
    }

    /**
     * Get whether the user is pending.
     *
     * @return A {@link boolean} representing if the user is pending.
     */
    @JsonIgnore
    public boolean isPending() {
        String str = "pending";
        // Shares the active and frozen conditions with isActive but requires the level "pending",
        // so the two cannot both be true.
        return str.equalsIgnoreCase(this.getLevel()) && this.active == 1 && this.frozen == 0;
    }

    /**
     * Reloads this member from the server and copies the loaded details into this object.
     */
    public final void refresh() {
        // Runs asynchronously for the current account. Fields change only when the task completes,
        // and nothing is notified, so callers must re-read afterwards.
        MemberTask memberTask = new MemberTask(BaseApplication.getCurrentAccount(), this.id);
        memberTask.setOnTaskCompletableListener(new CallbackAsyncTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(Object sender) {
                // Values are copied through getters, so null text becomes "" and gender becomes
                // "female" or "male". id, aboutMe, banner and notificationCount are not copied.
                Person person = (Person) sender;
                if (person != null) {
                    setEmail(person.getEmail());
                    setAddress1(person.getAddress1());
                    setAddress2(person.getAddress2());
                    setCity(person.getCity());
                    setState(person.getState());
                    setZip(person.getZip());
                    name = person.getName();
                    setFirstName(person.getFirstName());
                    setLastName(person.getLastName());
                    level = person.getLevel();
                    avatar = person.getAvatar();
                    setFrozen(person.frozen);
                    setCountry(person.getCountry());
                    active = person.active;
                    phoneChurch = person.getPhoneChurch();
                    phoneMobile = person.getPhoneMobile();
                    phoneHome = person.getPhoneHome();
                    phoneWork = person.getPhoneWork();
                    gender = person.getGender();
                    createdDate = person.createdDate;
                    modifiedDate = person.modifiedDate;
                }


            }
        });
        memberTask.setOnErrorListener(new CallbackAsyncTask.OnErrorListener() {
            @Override
            public void onError(Object sender, Exception e) {

            }
        });
        memberTask.execute();

    }

    /**
     * Set the about me.
     *
     * @param aboutMe A {@link String} representing the about me for this user.
     */
    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    /**
     * Set whether or not the user is active.
     *
     * @param isActive A {@link boolean} representing if the user is active .
     */
    public void setActive(boolean isActive) {
        // Stored as 1 or 0 to match the server's integer flag.
        this.active = isActive ? 1 : 0;
    }

    /**
     * Set the first line of the address.
     *
     * @param address1 A {@link String} representing the first line of the address of this user.
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Set the second line of the address.
     *
     * @param address2 A {@link String} representing the second line of the address of the user.
     */
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * Set the city.
     *
     * @param city A {@link String} representing the city of the user.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Set the country.
     *
     * @param country A {@link String} representing the country of the user.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Set the first name.
     *
     * @param firstName A {@link String} representing the first name of the user.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Set whether or not this user is frozen
     *
     * @param frozen An {@code int} flag, 1 if this account is frozen.
     */
    public void setFrozen(int frozen) {

        // Any int is stored. Only 1 counts as frozen in isFrozen, and only 0 counts as not frozen
        // in isActive and isPending.
        this.frozen = frozen;
    }

    /**
     * Set the last name.
     *
     * @param lastName A {@link String} representing the last name of the user.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Set the state.
     *
     * @param state A {@link String} representing the state of the user.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Set the zipcode.
     *
     * @param zip A {@link String} representing the zipcode of the user.
     */
    public void setZip(String zip) {
        this.zip = zip;
    }
}
