/*
 * A Gallery holding a list of photos, parcelable so it can be carried inside a News. Parceling
 * puts the Gallery part first and the photo list after it, and the Parcel constructor reads them
 * back in that same order.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PhotoGallery extends Gallery
{

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public PhotoGallery createFromParcel(Parcel p)
		{
			return new PhotoGallery(p);
		}

		public PhotoGallery[] newArray(int size)
		{
			return new PhotoGallery[size];
		}
	};

	private List<Photo> photoList;

	public PhotoGallery() {
	}

	/**
	 * The base part must be read first because writeToParcel writes it first.
	 */
	public PhotoGallery(Parcel p) {
		super(p);
		photoList = new ArrayList<Photo>();
		p.readList(photoList, Photo.class.getClassLoader());
	}

	public List<Photo> getPhotoList() {
		return photoList;
	}

	/**
	 * False for both a null list and an empty one.
	 */
	public boolean hasPhotos() {
		return photoList != null && photoList.size() > 0;
	}

	/**
	 * Returns the first photo, in list order, whose getIsMain is true; null when the list is null
	 * or no photo is marked main.
	 */
	public Photo getMainPhoto() {
		List<Photo> photoList = getPhotoList();
		if (photoList != null) {
			for (Photo photo : photoList) {
				if (photo.getIsMain()) {
					return photo;
				}
			}
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(photoList);
	}

	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}
}
