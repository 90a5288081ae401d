/*
 * Holds a news category's code, raw code and display value, and moves them between components as a
 * Parcel. The parcel constructor reads the three strings in the exact order that writeToParcel
 * writes them, so the two must change together.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news category: its codes and its display value.
 */
public class Category implements Parcelable
{

	/**
	 * Android finds this creator by the name CREATOR and uses it to rebuild a Category, or an
	 * array of them, from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public Category createFromParcel(Parcel p)
		{
			return new Category(p);
		}

		public Category[] newArray(int size)
		{
			return new Category[size];
		}
	};

	private String code;

	private String rawcode;

	private String value;

	public Category() {
	}

	public Category(Parcel p) {
		code = p.readString();
		rawcode = p.readString();
		value = p.readString();
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(code);
		out.writeString(rawcode);
		out.writeString(value);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setRawcode(String rawcode) {
		this.rawcode = rawcode;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
