/*
 * Holds one photo's title, description, address and main flag, and carries them through a Parcel.
 * The parcel constructor and writeToParcel must keep the same field order.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a gallery. The main photo stands for the whole gallery.
 */
public class Photo implements Parcelable
{

	/**
	 * Android finds this creator by the name CREATOR and uses it to rebuild a Photo, or an array
	 * of them, from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public Photo createFromParcel(Parcel p)
		{
			return new Photo(p);
		}

		public Photo[] newArray(int size)
		{
			return new Photo[size];
		}
	};

	private String title;

	private String description;

	private String URLString;

	private boolean isMain;

	public Photo() {
	}

	public Photo(Parcel p) {
		title = p.readString();
		description = p.readString();
		URLString = p.readString();
		// The flag is written as the int 1 or 0, and any non-zero value reads back as true.
		isMain = p.readInt() != 0;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getURLString() {
		return URLString;
	}

	public boolean getIsMain() {
		return isMain;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
		out.writeString(URLString);
		// This must stay the last write, because the parcel constructor reads the int only after
		// the three strings.
		out.writeInt(isMain ? 1 : 0);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setURLString(String URLString) {
		this.URLString = URLString;
	}

	public void setIsMain(boolean isMain) {
		this.isMain = isMain;
	}
}
