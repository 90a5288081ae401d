/*
 * Turns the local web service XML into a Localws tree with a pull parser, by recursive descent.
 * Each reader requires the parser to be on the start tag of its element, loops over child start
 * tags handing known names to other readers, and returns once it reaches its own end tag. Unknown
 * elements are passed over whole by skip, so extra markup does not break parsing. Leaf values come
 * from readText and its typed variants. Dates are parsed as GMT with a SimpleDateFormat held by
 * the instance, and since that class is not thread-safe, one instance should serve one thread at a
 * time.
 */
package it.telberio.base.model;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalwsXmlParser {

    /**
     * With a null namespace, require checks only the event type and name, which suits parse
     * turning namespace processing off.
     */
    private static final String ns = null;
    private DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public LocalwsXmlParser() {
        // DOCDATETIME text carries no zone, so it is read as GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * The finally block closes the stream on success and on every error, so callers cannot reuse
     * it. nextTag moves from the document start to the root start tag, which readLocalws requires
     * to be localws.
     */
    public Localws parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readLocalws(parser);
        } finally {
            in.close();
        }
    }

    private Localws readLocalws(XmlPullParser parser) throws XmlPullParserException, IOException {
        Localws localws = new Localws();
        parser.require(XmlPullParser.START_TAG, ns, "localws");
        // next() returns END_TAG at this level only for the closing localws tag, because each
        // child start tag is consumed up to its own end tag by a reader or by skip before the loop
        // calls next again. Text between children is ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("notizievirgilio_resultpage")) {
                    localws.setResultPage(readResultPage(parser));
                } else if (name.equals("fotogallery_resultpage")) {
                    localws.setPhotoGalleryResultPage(readPhotoGalleryResultPage(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return localws;
    }

    /**
     * Counts depth from the current start tag: each start adds one and each end removes one. For
     * <a><b/></a> depth goes 1, 2, 1, 0 and stops on </a>, leaving the parser on the element's own
     * end tag as the read loops expect.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Only the notizievirgilio_resultset child is kept; a repeated one replaces the earlier, and
     * the stored set is null when it held no notizia.
     */
    private NotizieVirgilioResultPage readResultPage(XmlPullParser parser) throws XmlPullParserException, IOException {
        NotizieVirgilioResultPage resultPage = new NotizieVirgilioResultPage();
        parser.require(XmlPullParser.START_TAG, ns, "notizievirgilio_resultpage");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("notizievirgilio_resultset")) {
                    resultPage.setResultSet(readResultSet(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return resultPage;
    }

    /**
     * A version that is not a number throws NumberFormatException, which escapes parse as an
     * unchecked exception and makes loadFromInputStream return null.
     */
    private PhotoGalleryResultPage readPhotoGalleryResultPage(XmlPullParser parser) throws XmlPullParserException, IOException {
        PhotoGalleryResultPage resultPage = new PhotoGalleryResultPage();
        parser.require(XmlPullParser.START_TAG, ns, "fotogallery_resultpage");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("version")) {
                    resultPage.setVersion(readFloat(parser, "version"));
                } else if (name.equals("fotogallery_resultset")) {
                    resultPage.setResultSet(readPhotoGalleryResultSet(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return resultPage;
    }

    private NotizieVirgilioResultSet readResultSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        NotizieVirgilioResultSet resultSet = null;
        List<News> entries = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "notizievirgilio_resultset");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("notizia")) {
                    entries.add(readNews(parser));
                } else {
                    skip(parser);
                }
            }
        }
        // No notizia elements give null rather than an empty set, so users of the result page must
        // allow for a null result set.
        if (entries.size() > 0) {
            resultSet = new NotizieVirgilioResultSet();
            resultSet.setNewsList(entries);
        }
        return resultSet;
    }

    private PhotoGalleryResultSet readPhotoGalleryResultSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        PhotoGalleryResultSet photoGalleryResultSet = null;
        List<PhotoGallery> entries = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "fotogallery_resultset");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("gallery_foto")) {
                    // The same reader parses galleries found here and galleries embedded in a news
                    // item.
                    entries.add(readPhotoGallery(parser));
                } else {
                    skip(parser);
                }
            }
        }
        // As with news, an empty gallery set gives null rather than an empty set.
        if (entries.size() > 0) {
            photoGalleryResultSet = new PhotoGalleryResultSet();
            photoGalleryResultSet.setPhotoGalleryList(entries);
        }
        return photoGalleryResultSet;
    }

    private News readNews(XmlPullParser parser) throws XmlPullParserException, IOException {
        News news = new News();
        parser.require(XmlPullParser.START_TAG, ns, "notizia");
        // Each known child maps to one setter, so a tag repeated within one notizia overwrites the
        // earlier value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("ID"))
                    news.setId(readText(parser, "ID"));
                else if (name.equals("TITLE")) {
                    news.setTitle(readText(parser, "TITLE"));
                } else if (name.equals("TITLEFALLBACK")) {
                    news.setTitleFallback(readText(parser, "TITLEFALLBACK"));
                } else if (name.equals("BODY")) {
                    news.setBody(readText(parser, "BODY"));
                } else if (name.equals("BODYFALLBACK")) {
                    news.setBodyFallback(readText(parser, "BODYFALLBACK"));
                } else if (name.equals("SUMMARY")) {
                    news.setSummary(readText(parser, "SUMMARY"));
                } else if (name.equals("LANGUAGE")) {
                    news.setLanguage(readText(parser, "LANGUAGE"));
                } else if (name.equals("CATEGORIES")) {
                    news.setCategories(readText(parser, "CATEGORIES"));
                } else if (name.equals("CHANNELTYPE")) {
                    // An empty CHANNELTYPE gives 0, while non-integer text throws
                    // NumberFormatException and ends the whole parse.
                    news.setChannelType(readInt(parser, "CHANNELTYPE"));
                } else if (name.equals("DOCTYPE")) {
                    news.setDocType(readText(parser, "DOCTYPE"));
                } else if (name.equals("PHOTOURL")) {
                    news.setPhotoURL(readText(parser, "PHOTOURL"));
                } else if (name.equals("PHOTOURL2")) {
                    news.setPhotoURL2(readText(parser, "PHOTOURL2"));
                } else if (name.equals("URL")) {
                    news.setURLString(readText(parser, "URL"));
                } else if (name.equals("DOCDATETIME")) {
                    // An unparseable or empty date is ignored and leaves the date unset. An error
                    // in reading the element itself is not ignored.
                    String date = readText(parser, "DOCDATETIME");
                    try {
                        // parse reads from the start of the text and may stop before its end, so
                        // trailing characters after the seconds, such as a zone suffix, are
                        // ignored and not applied as the zone.
                        news.setDate(dateFormat.parse(date));
                    } catch (Exception e) { }
                } else if (name.equals("KEYWORDS")) {
                    news.setKeywords(readText(parser, "KEYWORDS"));
                } else if (name.equals("TERMS")) {
                    news.setTerms(readText(parser, "TERMS"));
                } else if (name.equals("NOTIZIAINTERNA")) {
                    // Only the text "true", in any case, yields true; an empty element gives
                    // false.
                    news.setNotiziaInterna(readBoolean(parser, "NOTIZIAINTERNA"));
                } else if (name.equals("URL_SHARING")) {
                    news.setURLSharingString(readText(parser, "URL_SHARING"));
                } else if (name.equals("IMG_URL")) {
                    news.setPhotoURLString(readText(parser, "IMG_URL"));
                } else if (name.equals("LIST_CATEGORIES")) {
                    news.setCategoryList(readCategoryList(parser));
                } else if (name.equals("gallery_video")) {
                    news.setVideoGallery(readVideoGallery(parser));
                } else if (name.equals("gallery_foto")) {
                    news.setPhotoGallery(readPhotoGallery(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return news;
    }

    private VideoGallery readVideoGallery(XmlPullParser parser) throws XmlPullParserException, IOException {
        VideoGallery videoGallery = new VideoGallery();
        parser.require(XmlPullParser.START_TAG, ns, "gallery_video");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("titolo")) {
                    videoGallery.setTitle(readText(parser, "titolo"));
                } else if (name.equals("descrizione")) {
                    videoGallery.setDescription(readText(parser, "descrizione"));
                } else if (name.equals("abstract")) {
                    // descrizione and abstract fill the same description, so whichever comes later
                    // in the gallery wins.
                    videoGallery.setDescription(readText(parser, "abstract"));
                } else if (name.equals("lista_video")) {
                    videoGallery.setVideoList(readVideoList(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return videoGallery;
    }

    /**
     * Returns an empty list, not null, when there are no video children, unlike the result-set
     * readers.
     */
    private List<Video> readVideoList(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Video> videos = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "lista_video");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("video")) {
                    videos.add(readVideo(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return videos;
    }

    private Video readVideo(XmlPullParser parser) throws XmlPullParserException, IOException {
        Video video = new Video();
        parser.require(XmlPullParser.START_TAG, ns, "video");

        String name = parser.getName();
        if (name.equals("video")) {
            // Attributes are read while the parser is still on the start tag, before next moves
            // past it; a missing attribute gives null.
            video.setId(parser.getAttributeValue(null, "id"));
            video.setSource(parser.getAttributeValue(null, "source"));
            video.setType(parser.getAttributeValue(null, "type"));

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equals("titolo"))
                        video.setTitle(readText(parser, "titolo"));
                    else if (name.equals("descrizione")) {
                        video.setDescription(readText(parser, "descrizione"));
                    } else if(name.equals("url")) {
                        video.setURLString(readText(parser, "url"));
                    } else if (name.equals("photo_url")) {
                        video.setThumbnailURLString(readText(parser, "photo_url"));
                    } else {
                        skip(parser);
                    }
                }
            }
        }
        return video;
    }

    private PhotoGallery readPhotoGallery(XmlPullParser parser) throws XmlPullParserException, IOException {
        PhotoGallery photoGallery = new PhotoGallery();
        parser.require(XmlPullParser.START_TAG, ns, "gallery_foto");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("titolo")) {
                    photoGallery.setTitle(readText(parser, "titolo"));
                } else if (name.equals("descrizione")) {
                    photoGallery.setDescription(readText(parser, "descrizione"));
                } else if (name.equals("abstract")) {
                    // As in the video gallery, the later of descrizione and abstract sets the
                    // description.
                    photoGallery.setDescription(readText(parser, "abstract"));
                } else if (name.equals("lista_foto")) {
                    photoGallery.setPhotoList(readPhotoList(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return photoGallery;
    }

    /**
     * Returns an empty list, not null, when there are no foto children.
     */
    private List<Photo> readPhotoList(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Photo> photos = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "lista_foto");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("foto")) {
                    photos.add(readPhoto(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return photos;
    }

    private Photo readPhoto(XmlPullParser parser) throws XmlPullParserException, IOException {
        Photo photo = new Photo();
        parser.require(XmlPullParser.START_TAG, ns, "foto");
        String name = parser.getName();
        if (name.equals("foto")) {
            // A missing strillo attribute gives null, which parseBoolean turns into false; only
            // "true", in any case, makes the photo the main one.
            photo.setIsMain(Boolean.parseBoolean(parser.getAttributeValue(null, "strillo")));
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equals("titolo"))
                        photo.setTitle(readText(parser, "titolo"));
                    else if (name.equals("descrizione")) {
                        photo.setDescription(readText(parser, "descrizione"));
                    } else if (name.equals("url")) {
                        photo.setURLString(readText(parser, "url"));
                    } else {
                        skip(parser);
                    }
                }
            }
        }
        return photo;
    }

    /**
     * Returns an empty list, not null, when there are no CATEGORY children.
     */
    private List<Category> readCategoryList(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Category> categories = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "LIST_CATEGORIES");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("CATEGORY")) {
                    categories.add(readCategory(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return categories;
    }

    private Category readCategory(XmlPullParser parser) throws XmlPullParserException, IOException {
        Category category = new Category();
        parser.require(XmlPullParser.START_TAG, ns, "CATEGORY");
        String name = parser.getName();
        if (name.equals("CATEGORY")) {
            category.setCode(parser.getAttributeValue(null, "code"));
            category.setRawcode(parser.getAttributeValue(null, "rawcode"));
            // The attributes come from the start tag, then the optional text; <CATEGORY
            // code="x">News</CATEGORY> gives code x and value News. A CATEGORY holding child
            // elements fails the final require with an XmlPullParserException.
            if (parser.next() == XmlPullParser.TEXT) {
                category.setValue(parser.getText());
                parser.nextTag();
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "CATEGORY");
        return category;
    }

    /**
     * Leaves the parser on the element's end tag, the position every read loop relies on. An empty
     * element such as <TITLE/> gives null, whitespace-only text is returned as is, and content
     * holding child elements fails the final require.
     */
    private String readText(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        String result = null;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    /**
     * Follows the same positioning rules as readText. An empty element gives 0.0f, and non-numeric
     * text throws NumberFormatException.
     */
    private float readFloat(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        String result = null;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return (result != null) ? Float.parseFloat(result) : 0.0f;
    }

    /**
     * An empty element gives 0; non-integer text throws NumberFormatException.
     */
    private int readInt(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        String result = null;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return (result != null) ? Integer.parseInt(result) : 0;
    }

    /**
     * Never returns null: an empty element, or any text other than "true" in some case, gives
     * Boolean.FALSE.
     */
    private Boolean readBoolean(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        String result = null;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return (result != null && Boolean.parseBoolean(result)) ? Boolean.TRUE : Boolean.FALSE;
    }
}
