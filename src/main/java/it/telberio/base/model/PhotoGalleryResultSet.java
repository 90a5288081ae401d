/*
 * Wraps a list of photo galleries behind a getter and setter; the list is null until set.
 */
package it.telberio.base.model;

import java.util.List;

public class PhotoGalleryResultSet
{

	private List<PhotoGallery> photoGalleryList;

	public List<PhotoGallery> getPhotoGalleryList() {
		return photoGalleryList;
	}

	public void setPhotoGalleryList(List<PhotoGallery> photoGalleryList) {
		this.photoGalleryList = photoGalleryList;
	}
}
