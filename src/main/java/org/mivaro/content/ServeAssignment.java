/*
 * An Assignment that wraps a Serve. Most getters forward to the public serve field, and getContent
 * returns that field itself. hasSignUp, setServeSignUpCount and setSignUps check serve for null
 * and return false or do nothing without it. The other forwarding methods call serve directly, so
 * serve must be set before they are used.
 */
package org.mivaro.content;

import android.content.res.Resources;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.table.pillarbiblefellowship.R;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ServeAssignment extends Assignment {

	public ServeAssignment() {
		// Null constructor
	}
	

	public final boolean hasSignUp(final long userId){
		// Returns false when no serve is attached. Otherwise it delegates to the locked signup
		// scan in Serve.
		return (serve != null) ? serve.hasSignUp(userId) : false;
	}
	
	@Override
	public final String getSummaryText(Resources res){
		// The summary is the comment-count text supplied by the base class.
		return getCommentCountText(res);
	}
	
	@Override
	public int getBackgroundImageResourceId(){
		return R.drawable.background_signin;
	}

	public long getCategoryId(){
		return serve.getCategoryId();
	}

	@Override
	public Serve getContent(){
		return serve;
	}
	
	@Override
	public String getContentText(){
		return serve.getDescription();
	}
	
	@Override
	public String getContentTypeName() {
		return ContentType.SERVE.toString();
	}

	public String getDescription(){
		return serve.getDescription();
	}
	
	public boolean getItIsFinished(){
		return serve.getItIsFinished();
	}
	
	public int getPeopleNeeded() {
		// Reaches the serve through getContent, which returns the same serve field.
		return getContent().getPeopleNeeded();
	}
	
	@Override
	public String getRawContentText() {
		return serve.getDescription();
	}
	
	public String getServeDateString(){
		return serve.getServeDateString();
	}
	
	public String getServeDateType(){
		return serve.getServeDateType();
	}

	/**
	 * Annotated so that JSON output carries the wrapped serve's id under "serve_id".
	 */
	@JsonProperty(value="serve_id")
	public long getServeId() {
		return serve.getId();
	}

	public int getSignUpCount() {
		return getContent().getSignUpCount();
	}

	public List<Task> getTasks(){
		return serve.getTasks();
	}

	@Override
	public ContentType getType() {
		return ContentType.SERVE;
	}

	public String getTypeDescription(){
		return serve.getTypeDescription();
	}
	
	public int getTypeId(){
		return serve.getTypeId();
	}
	
	public void setItIsFinished(boolean flag){
		serve.setItIsFinished(flag);
	}
	
	public void setServeSignUpCount(int count){
		// The null check lets this run safely before a serve is attached, when it simply does
		// nothing.
		if(serve != null){
			serve.setSignUpCount(count);
		}
	}
	
	public void setSignUps(List<ServeSignUp> signups){
		if(serve != null){
			serve.setSignUps(signups);
		}
	}

    public Serve serve;
}
