/*
 * Holds one video's identifiers and text, plus the addresses of the video and of its thumbnail,
 * and carries them through a Parcel. Seven strings are written and read in one fixed order. A new
 * field must go at the same position in both the parcel constructor and writeToParcel, or every
 * later field shifts.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a gallery, with its address and the address of its thumbnail.
 */
public class Video implements Parcelable
{

	/**
	 * Android finds this creator by the name CREATOR and uses it to rebuild a Video, or an array
	 * of them, from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public Video createFromParcel(Parcel p)
		{
			return new Video(p);
		}

		public Video[] newArray(int size)
		{
			return new Video[size];
		}
	};

	private String id;

	private String source;

	private String type;

	private String title;

	private String description;

	private String URLString;

	private String thumbnailURLString;

	public Video() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, id first and the thumbnail address
	 * last. A string written as null reads back as null.
	 */
	public Video(Parcel p) {
		id = p.readString();
		source = p.readString();
		type = p.readString();
		title = p.readString();
		description = p.readString();
		URLString = p.readString();
		thumbnailURLString = p.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getURLString() {
		return URLString;
	}

	public String getThumbnailURLString() {
		return thumbnailURLString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(source);
		out.writeString(type);
		out.writeString(title);
		out.writeString(description);
		out.writeString(URLString);
		out.writeString(thumbnailURLString);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(String type) {
		this.type = type;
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

	public void setThumbnailURLString(String thumbnailURLString) {
		this.thumbnailURLString = thumbnailURLString;
	}
}
