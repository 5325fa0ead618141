/*
 * Church account model that Jackson or ChurchDeserializer fills from JSON and that persists itself
 * through DAOs. Every instance takes a ChurchDAO from the application's DAOFactory in its
 * constructor. That DAO, plus group and campus DAOs, later saves the church and its inherited
 * groups and campuses in onDataChanged. Only the id and the notification count cross a Parcel,
 * through writeToParcel and the Church$1 creator.
 */
package org.mivaro.content;

import static org.codehaus.jackson.annotate.JsonAutoDetect.Visibility.NONE;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.mivaro.persistence.CampusDAO;
import org.mivaro.persistence.ChurchDAO;
import org.mivaro.persistence.DAOFactory;
import org.mivaro.utils.BaseApplication;

@JsonAutoDetect(fieldVisibility = NONE, getterVisibility = NONE, setterVisibility = NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Church extends Account
{

	@JsonProperty("id")
	int id;

	@JsonProperty("name")
	String name;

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
	@JsonProperty("timezone")
	String timezone;
	/**
	 * Distance stays as text here and is converted to a number only by getDistance.
	 */
	@JsonProperty("distance")
	String distance;

	@JsonProperty("logo_url")
	String logoUrl;
	@JsonProperty("logo_light_url")
	String logoLightUrl;
	@JsonProperty("banner_url")
	String bannerUrl;

	@JsonProperty("member")
	Person member;

	@JsonProperty("mobile_navigation")
	MobileNavigation mobileNavigation;
	@JsonProperty("mobile_giving")
	MobileNavigation mobileGiving;
	@JsonProperty("mobile_background_url")
	String mobileBackgroundUrl;

	@JsonProperty("hex_colors")
	Colors hexColors;
	
	@JsonProperty("chms_signup")
	ChmsSignup chmsSignup;

	/**
	 * It has no JSON name; it is set only when restoring from a parcel and is read only when
	 * member is null.
	 */
	int notificationCount;

	/**
	 * It is not mapped from JSON; only setChurchPreferenceCollection assigns it.
	 */
	private ChurchPreferenceCollection churchPreferences;

	private ChurchDAO dao;
	
	/**
	 * setStream replaces a null argument with a new stream bound to this church, so this is never
	 * null.
	 */
	private LocationStream stream = new LocationStream(this);

	/**
	 * Loads the stored church from the ChurchDAO and does not parse anything itself.
	 */
	public static Church loadCurrent() {
		DAOFactory daoFactory = BaseApplication.get().getDAOFactory();
		ChurchDAO dao = daoFactory.createChurchDAO();
		Church church = dao.getChurch();

		return church;
	}

	/**
	 * Every construction path, including JSON mapping and parcel restore, reaches
	 * BaseApplication.get(), so the application must be set up first.
	 */
	public Church() {
		DAOFactory daoFactory = BaseApplication.get().getDAOFactory();
		dao = daoFactory.createChurchDAO();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final void onDataChanged()
	{
		// The church is saved before its groups and campuses, and each of those is saved together
		// with this church; null or empty lists are skipped.
		dao.saveChurch(this);

		BaseApplication.get().getDAOFactory();
		GroupDAO groupDao = DAOFactory.createGroupDAO();
		List<Group> groups = getGroups();
		if (groups != null && groups.size() > 0) {
			for (Group group : groups) {
				groupDao.saveGroup(this, group);
			}
		}
		
		CampusDAO campusDao = DAOFactory.createCampusDAO();
		List<Campus> campuses = getCampuses();
		if (campuses != null && campuses.size() > 0) {
			for (Campus campus : campuses) {
				campusDao.addCampus(this, campus);
			}
		}
	}

	@Override
	public boolean equals(Object charm) {
		// Equality is by id alone, as in Campus.
		return charm instanceof Church && (((Church)charm).getId() == getId());
	}

	public ChmsSignup getChmsSignup() {
		return chmsSignup;
	}

	public ChurchPreferenceCollection getChurchPreferences() {
		// When nothing was set, a new empty collection is returned without being stored, so
		// changes made to it are not kept by this church.
		if (churchPreferences == null) {
			return new ChurchPreferenceCollection();
		}

		return churchPreferences;
	}

	public String getCity() {
		return city;
	}

	public BigDecimal getDistance() {
		// Null or empty text gives null; otherwise the text is parsed as a double and rounded
		// half-up to one decimal place, for example "12.25" becomes 12.3. Non-numeric text makes
		// parseDouble throw.
		return distance == null || distance.isEmpty() ? null : new BigDecimal(Double.parseDouble(distance)).setScale(1, RoundingMode.HALF_UP);
	}

	@Override
	public String getFeedHeader() {
		return null;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.CHURCH;
	}
	
	public String getLogo() {
		return logoUrl;
	}
	
	public String getLogoLight() {
		return logoLightUrl;
	}
	
	@Override
	public String getMainColor() {
		// Null when the JSON had no hex_colors object.
		return hexColors != null ? hexColors.getMainColor() : null;
	}

	@Override
	public Person getMember() {
		return member;
	}

	public String getMobileBackgroundUrl() {
		return mobileBackgroundUrl;
	}

	public MobileNavigation getMobileGiving() {
		return mobileGiving;
	}

	public MobileNavigation getMobileNavigation() {
		return mobileNavigation;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public int getNotificationCount() {
		// The member's count takes priority; the church's own field is used only when there is no
		// member, which is the case after restoring from a parcel.
		return member != null ? member.getNotificationCount() : notificationCount;
	}

	public String getState() {
		return state;
	}

	@Override
	public LocationStream getStream() {
		return stream;
	}
	
	public void setChurchPreferenceCollection(ChurchPreferenceCollection churchPreferences) {
		this.churchPreferences = churchPreferences;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setMember(Person member) {
		this.member = member;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setStream(LocationStream stream) {
		if (stream != null) {
			this.stream = stream;
		}
		else {
			this.stream = new LocationStream(this);
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, then count must match Church$1.createFromParcel. The value written is the
		// member's count when a member is present, so the restored church holds it in its own
		// field.
		dest.writeInt(getId());
		dest.writeInt(getNotificationCount());
	}

	/**
	 * Android locates the creator through this public static CREATOR field.
	 */
	public static final Parcelable.Creator<Church> CREATOR = new Church$1();
}
