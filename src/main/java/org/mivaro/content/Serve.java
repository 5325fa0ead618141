/*
 * A serve opportunity mapped from JSON, holding its description, tasks, schedule, address,
 * category and member signups. The signup list is shared state guarded by a private lock.
 * hasSignUp and getSignUpId scan it while holding the lock. setSignUps clears and refills the same
 * list under that lock. getServeDateString turns the stored seconds into display text and falls
 * back to a localized unknown-value string.
 */
package org.mivaro.content;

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

@JsonIgnoreProperties(ignoreUnknown=true)
public class Serve extends Content{
	
	@SuppressWarnings("unused")
	public final static String TAG = Serve.class.getSimpleName();
	@JsonIgnore
	private final Object lock = new Object();
	/**
	 * Starts at 1, and this class has no setter for it.
	 */
	private int typeId = 1;
	@JsonProperty(value="description")
	String description;
	@JsonProperty(value="tasks")
	List<Task> tasks;
	@JsonProperty(value="connect_type")
	String connectType;
	@JsonProperty(value="people_needed")
	int peopleNeeded;
	@JsonProperty(value="signup_count")
	int signUpCount;
	@JsonProperty(value="serve_date")
	long serveDate;
	@JsonProperty(value="serve_date_type")
	String serveDateType;
	@JsonProperty(value = "")
	String serveTypeDescription;
	@JsonProperty(value = "it_is_finished")
	int itIsFinished;
	@JsonProperty(value = "serve_category_id")
	long categoryId;
	@JsonProperty(value = "address_1")
	String address1;
	@JsonProperty(value = "city")
	String city;
	@JsonProperty(value = "state")
	String state;
	@JsonProperty(value = "zip")
	String zip;
	@JsonProperty(value = "country")
	String country;
	private String fileBinId;
	@JsonProperty(value = "address_type")
	String addressType = "none";
	@JsonProperty(value = "signups")
	List<ServeSignUp> signUps;
	private List<String> tags;
    @JsonProperty(value = "address_2")
    String address2;
	
	public Serve(){
		signUps = new LinkedList<ServeSignUp>();
	}
	
	/**
	 * A linear scan for a signup whose user id equals userId. An empty list returns false.
	 */
	public final boolean hasSignUp(final long userId){
		synchronized (lock) {
			for(ServeSignUp s:signUps){
				if(s.getUserId() ==  userId){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns the id of the first signup for userId, or null when none matches, which is why the
	 * return type is a boxed Long.
	 */
	public final Long getSignUpId(final long userId){
		synchronized (lock){
			for (ServeSignUp s : signUps){
				if(s.getUserId() == userId){
					return s.getId();
				}
			}
			return null;
		}
	}

	public String getAddress1() {
		return address1;
	}

    public String getAddress2() {
        return address2;
    }

	public String getAddressType() {
		return addressType;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public String getCity() {
		return city;
	}

	public String getConnectType() {
		return connectType;
	}

	public String getCountry() {
		return country;
	}

	public String getDescription() {
		return description;
	}

	public String getFileBinId() {
		return fileBinId;
	}

	public boolean getItIsFinished() {
		return itIsFinished == 1;
	}

	public int getPeopleNeeded() {
		return peopleNeeded;
	}

	public long getServeDate() {
		return serveDate;
	}

	/**
	 * Formats serveDate as, for example, "Jan 02, 1970" for 86400 in a UTC zone. A zero or
	 * negative date gives the app's unknown-value string rather than null.
	 */
	public String getServeDateString(){
		
		String dateString = null;
		
		if(serveDate > 0){
			// Converts the seconds to the milliseconds that Date expects.
			Date date = new Date(serveDate*1000);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
			// set the time zone.
			dateFormat.setTimeZone(TimeZone.getDefault());
			dateString = dateFormat.format(date);
			if(dateString.toLowerCase().equals("null")){
				dateString = BaseApplication.getAppContext().getString(R.string.unknown_string_value);
			}
		}else{
			dateString = BaseApplication.getAppContext().getString(R.string.unknown_string_value);
		}
		return dateString;
	}
	
	public String getServeDateType() {
		return serveDateType;
	}
	

	public String getServeTypeDescription() {
		return serveTypeDescription;
	}

	public int getSignUpCount() {
		return signUpCount;
	}

	public String getState() {
		return state;
	}
	
	public List<String> getTags(){
		return tags;
	}
	
	public List<Task> getTasks() {
		return tasks;
	}

	/**
	 * Returns the same description field as getDescription.
	 */
	public String getTypeDescription() {
		return description;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getZip() {
		return zip;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

    public void setAddress2(String address2){
        this.address2 = address2;
    }

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	/**
	 * Copies the category's id, or uses 0 when the category is null.
	 */
	public void setCategoryId(Category category){
        if(category != null){
		    categoryId = category.getId();
        }else{
            categoryId = 0;
        }
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setDate(long date){
		serveDate = date;
	}
	
	public void setDateType(String type){
		serveDateType = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileBinId(String binId) {
		fileBinId = binId;
	}
	
	/**
	 * Stores true as 1 and false as 0, the encoding that getItIsFinished reads.
	 */
	public void setItIsFinished(boolean flag){
		itIsFinished = flag?1:0;
	}
	
	/**
	 * Sets peopleNeeded, the value that getPeopleNeeded returns.
	 */
	public void setPersonCount(int peopleNeeded){
		this.peopleNeeded = peopleNeeded;
	}
	
	public void setSignUpCount(int count){
		signUpCount = count;
	}
	
	/**
	 * Copies the given items into the existing list under the lock. A null argument leaves the
	 * current signups untouched.
	 */
	public void setSignUps(List<ServeSignUp> signUps){
		if(signUps != null){
			synchronized (lock) {
				this.signUps.clear();
				this.signUps.addAll(signUps);
			}
		}
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTags(List<String> tags){
		this.tags = tags;
	}
	
	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
