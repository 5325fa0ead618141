/*
 * Abstract category base whose subclasses supply the name and id, with equality decided by id
 * alone.
 */
package org.mivaro.content;

import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Category implements Parcelable
{
	@Override
	public boolean equals(Object o) {
		// Two categories are equal when their long ids match, even if they are different
		// subclasses.
		return o instanceof Category && (((Category)o).getId() == getId());
	}

	public abstract String getCategoryName();

	public abstract long getId();
	public abstract void setId(long id);
}
