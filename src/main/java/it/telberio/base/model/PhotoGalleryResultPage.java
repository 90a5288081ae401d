/*
 * Holds a version number and a PhotoGalleryResultSet through plain getters and setters; both stay
 * null until set.
 */
package it.telberio.base.model;

public class PhotoGalleryResultPage
{

    private Float version;

    private PhotoGalleryResultSet resultSet;

    public Float getVersion()
    {
        return version;
    }

	public void setVersion(Float version) {
		this.version = version;
	}

    public PhotoGalleryResultSet getResultSet()
    {
        return resultSet;
    }

	public void setResultSet(PhotoGalleryResultSet resultSet) {
		this.resultSet = resultSet;
	}

}
