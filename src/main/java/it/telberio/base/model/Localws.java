/*
 * Holds the outcome of parsing the local web service XML: a news result page and a photo gallery
 * result page. loadFromInputStream hands the stream to LocalwsXmlParser, which creates the
 * instance and fills both pages through the setters. Any exception is printed and gives a null
 * result, as does a null stream.
 */
package it.telberio.base.model;

import java.io.InputStream;

public class Localws {

    private String cityName;
    private String cityIstatCode;
    private String hostCity;
    private String outputGeneralWSVersion;
    private NotizieVirgilioResultPage resultPage;
    private PhotoGalleryResultPage photoGalleryResultPage;
    private String version;
    private String city;
    private String publicationDateString;

    public static Localws loadFromInputStream(InputStream in) {
        Localws resultSet = null;
        try {
            if (in != null) {
                LocalwsXmlParser parser = new LocalwsXmlParser();
                // The parser closes the stream whether it succeeds or fails.
                resultSet = parser.parse(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSet;
    }

    public NotizieVirgilioResultPage getResultPage() {
        return this.resultPage;
    }

    public PhotoGalleryResultPage getPhotoGalleryResultPage() {
        return this.photoGalleryResultPage;
    }

    public String getVersion() {
        return this.version;
    }

    public String getPublicationDateString() {
        return this.publicationDateString;
    }

    public void setResultPage(NotizieVirgilioResultPage resultPage) {
        this.resultPage = resultPage;
    }

    public void setPhotoGalleryResultPage(PhotoGalleryResultPage photoGalleryResultPage) {
        this.photoGalleryResultPage = photoGalleryResultPage;
    }
}
