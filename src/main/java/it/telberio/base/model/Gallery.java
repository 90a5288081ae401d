/*
 * Shared base that carries a gallery's title and description through a Parcel.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of photo and video galleries: a title and a description. Subclasses parcel these fields
 * first, then their own list.
 */
public abstract class Gallery implements Parcelable
{

	private String title;

	private String description;

	public Gallery() {
	}

	/**
	 * Reads the title, then the description. A subclass that calls super(p) and then reads its own
	 * fields stays aligned with super.writeToParcel followed by its own writes.
	 */
	public Gallery(Parcel p) {
		title = p.readString();
		description = p.readString();
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
