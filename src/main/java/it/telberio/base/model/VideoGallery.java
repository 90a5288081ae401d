/*
 * A Gallery holding a list of videos, parcelable so it can be carried inside a News. The Gallery
 * part is parceled first and the video list after it, and the Parcel constructor reads them in
 * that order.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoGallery extends Gallery
{

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public VideoGallery createFromParcel(Parcel p)
		{
			return new VideoGallery(p);
		}

		public VideoGallery[] newArray(int size)
		{
			return new VideoGallery[size];
		}
	};

	private List<Video> videoList;

	public VideoGallery() {
	}

	/**
	 * The base part is read first to match writeToParcel.
	 */
	public VideoGallery(Parcel p) {
		super(p);
		videoList = new ArrayList<Video>();
		p.readList(videoList, Video.class.getClassLoader());
	}

	public List<Video> getVideoList() {
		return videoList;
	}

	/**
	 * False for both a null list and an empty one.
	 */
	public boolean hasVideos() {
		return videoList != null && videoList.size() > 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(videoList);
	}

	public void setVideoList(List<Video> videoList) {
		this.videoList = videoList;
	}

}
