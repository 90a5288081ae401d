/*
 * Holds one news item's text, metadata, category list and photo and video galleries, and
 * implements Parcelable so it can travel between Android components. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must always change together.
 * Getters derive values rather than just returning fields: title and body fall back to alternate
 * text, delimited strings are split into lists, photo URL strings are parsed into URL objects, and
 * gallery questions are delegated to the VideoGallery and PhotoGallery.
 */
package it.telberio.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class News implements Parcelable
{

	/**
	 * Android looks up this public static field to rebuild News objects from a Parcel;
	 * createFromParcel hands the Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public News createFromParcel(Parcel p)
		{
			return new News(p);
		}

		public News[] newArray(int size)
		{
			return new News[size];
		}
	};

	private String  id;


	private String  title;

	private String  titleFallback;

	private String  body;

	private String  bodyFallback;

	private String  headings;

	private String  summary;

	private Date    date;

	private String  language;

	private String  categories;

	private int    channelType;

	private String  docType;

	private String  photoURL;

	private String  photoURL2;


	private String  photoURLString;

	private String  URLString;

	private String  URLSharingString;

	private String  keywords;

	private String  terms;

	private List<Category> categoryList;

	private Boolean notiziaInterna;

	private VideoGallery videoGallery;

	private PhotoGallery photoGallery;

	public News()
	{
	}

	/**
	 * Each read must match the type and position of the matching write in writeToParcel; one
	 * mismatch shifts every later read.
	 */
	public News(Parcel p)
	{
		id = p.readString();
		title = p.readString();
		titleFallback = p.readString();
		body = p.readString();
		bodyFallback = p.readString();
		headings = p.readString();
		summary = p.readString();
		// Date has no dedicated Parcel method, so it is written and read as a Serializable.
		date = (Date)p.readSerializable();
		language = p.readString();
		channelType = p.readInt();
		docType = p.readString();
		photoURL = p.readString();
		photoURL2 = p.readString();
		photoURLString = p.readString();
		URLString = p.readString();
		URLSharingString = p.readString();
		keywords = p.readString();
		terms = p.readString();
        // Passing each gallery class's loader lets the Parcel find that class and its CREATOR.
        videoGallery = p.readParcelable(VideoGallery.class.getClassLoader());
        photoGallery = p.readParcelable(PhotoGallery.class.getClassLoader());
        // readList appends into an existing list, so an empty one is created first.
        categoryList = new ArrayList<Category>();
        p.readList(categoryList, Category.class.getClassLoader());
	}

	@Override
	public String toString()
	{
		return getTitle();
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		// The fallback is used only when title is null; an empty title is returned as is, and the
		// result is null when both are null.
		return title != null ? title : titleFallback;
	}

	public String getBody()
	{
		// Same rule as getTitle: bodyFallback is used only when body is null.
		return body != null ? body : bodyFallback;
	}

	public String getHeadings()
	{
		return headings;
	}

	public String getSummary()
	{
		return summary;
	}

	public Date getDate()
	{
		return date;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getCategories()
	{
		return categories;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	/**
	 * Returns the value of the first Category in the list, or null when the list is null or empty.
	 */
	public String getCategory() {
		String category = null;
		if (getCategoryList() != null && getCategoryList().size() > 0) {
			Category typedCategory = getCategoryList().get(0);
			category = typedCategory.getValue();
		}
		return category;
	}

	public int getChannelType()
	{
		return channelType;
	}

	public String getDocType()
	{
		return docType;
	}

	public List<URL> getPhotoURLs()
	{
		List<URL> urls = new ArrayList<URL>();
		if (photoURL != null)
		{
			List<String> urlStrings = Arrays.asList(photoURL.split("\\s*,\\s*"));

			for (String urlString : urlStrings)
			{
				try
				{
					URL url = new URL(urlString);
					urls.add(url);
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (photoURL2 != null)
		{
			List<String> urlStrings = Arrays.asList(photoURL2.split("\\s*,\\s*"));

			for (String urlString : urlStrings)
			{
				try
				{
					URL url = new URL(urlString);
					urls.add(url);
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
			}
		}
		return urls;
	}

	public String getImageURLString()
	{
		// An explicit photoURLString wins; otherwise the gallery's main photo supplies the URL
		// string, and the result is null when neither exists.
		return photoURLString != null ? photoURLString : (getMainPhoto() != null ? getMainPhoto().getURLString() : null);
	}

	public String getURLString()
	{
		return URLString;
	}

	public String getURLSharingString()
	{
		return URLSharingString;
	}

	/**
	 * Splits on commas with surrounding spaces dropped, so "a, b ,c" becomes [a, b, c]; spaces at
	 * the very start or end of the whole string are kept. The split result comes from
	 * Arrays.asList, a fixed-size list that rejects add and remove, while the null case returns an
	 * empty ArrayList.
	 */
	public List<String> getKeywords()
	{
		List<String> keywordList = new ArrayList<String>();
		if (keywords != null)
		{
			keywordList = Arrays.asList(keywords.split("\\s*,\\s*"));
		}
		return keywordList;
	}

	/**
	 * Same as getKeywords but the separator is a semicolon, so "x; y" becomes [x, y].
	 */
	public List<String> getTerms()
	{
		List<String> termList = new ArrayList<String>();
		if (terms != null)
		{
			termList = Arrays.asList(terms.split("\\s*;\\s*"));
		}
		return termList;
	}

	public VideoGallery getVideoGallery() {
		return videoGallery;
	}

	/**
	 * Null, not an empty list, when there is no video gallery.
	 */
	public List<Video> getVideos() {
		List<Video> videoList = null;
		VideoGallery videoGallery = getVideoGallery();
		if (videoGallery != null) {
			videoList = videoGallery.getVideoList();
		}
		return videoList;
	}

	/**
	 * False when there is no video gallery; otherwise the gallery decides.
	 */
	public boolean hasVideos() {
		boolean hasVideos = false;
		VideoGallery videoGallery = getVideoGallery();
		if (videoGallery != null) {
			hasVideos = videoGallery.hasVideos();
		}
		return hasVideos;
	}

	public PhotoGallery getPhotoGallery() {
		return photoGallery;
	}

	/**
	 * Null, not an empty list, when there is no photo gallery.
	 */
	public List<Photo> getPhotos() {
		List<Photo> photoList = null;
		PhotoGallery photoGallery = getPhotoGallery();
		if (photoGallery != null) {
			photoList = photoGallery.getPhotoList();
		}
		return photoList;
	}

	public boolean hasPhotos() {
		boolean hasPhotos = false;
		PhotoGallery photoGallery = getPhotoGallery();
		if (photoGallery != null) {
			hasPhotos = photoGallery.hasPhotos();
		}
		return hasPhotos;
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Null when there is no photo gallery or the gallery has no main photo.
	 */
	public Photo getMainPhoto() {
		return getPhotoGallery() != null ? getPhotoGallery().getMainPhoto() : null;
	}
	
	/**
	 * The write order here defines the Parcel layout the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(title);
		out.writeString(titleFallback);
		out.writeString(body);
		out.writeString(bodyFallback);
		out.writeString(headings);
		out.writeString(summary);
		out.writeSerializable(date);
		out.writeString(language);
		out.writeInt(channelType);
		out.writeString(docType);
		out.writeString(photoURL);
		out.writeString(photoURL2);
		out.writeString(photoURLString);
		out.writeString(URLString);
		out.writeString(URLSharingString);
		out.writeString(keywords);
		out.writeString(terms);
		// writeParcelable records the class name before the object, which is what lets
		// readParcelable pick the right CREATOR; a null gallery is also accepted.
		out.writeParcelable(videoGallery, flags);
		out.writeParcelable(photoGallery, flags);
		// writeList writes each element with writeValue, so Category must be a type a Parcel can
		// write.
		out.writeList(categoryList);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleFallback(String titleFallback) {
		this.titleFallback = titleFallback;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setBodyFallback(String bodyFallback) {
		this.bodyFallback = bodyFallback;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public void setPhotoURL2(String photoURL2) {
		this.photoURL2 = photoURL2;
	}

	public void setURLString(String URLString) {
		this.URLString = URLString;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setNotiziaInterna(Boolean notiziaInterna) {
		this.notiziaInterna = notiziaInterna;
	}

	public void setURLSharingString(String URLSharingString) {
		this.URLSharingString = URLSharingString;
	}

	public void setPhotoURLString(String photoURLString) {
		this.photoURLString = photoURLString;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public void setVideoGallery(VideoGallery videoGallery) {
		this.videoGallery = videoGallery;
	}

	public void setPhotoGallery(PhotoGallery photoGallery) {
		this.photoGallery = photoGallery;
	}

}
