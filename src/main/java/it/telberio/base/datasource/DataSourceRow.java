/*
 * Describes one row of a list: a kind from the nested enum, an optional title and any attached
 * object. Separator rows carry neither title nor object, and group rows are HEADER rows with the
 * group flag set.
 */
package it.telberio.base.datasource;

public class DataSourceRow {

    public enum Type {
        HEADER,
        TITLE,
        SUMMARY,
        BODY,
        PHOTO_GALLERY,
        VIDEO_GALLERY,
        SEPARATOR,
        ADV // Possibilità di includere pubblicita'
    }

    private Type type;

    private String title;

    /**
     * Never read or checked here, so callers must know its actual type from the row kind.
     */
    private Object representedObject;

    /**
     * Set to true only by groupRow; the public constructor always clears it.
     */
    private boolean isGroup;

    // Costruisce un seperatore
    public static DataSourceRow separator() {
        return new DataSourceRow(Type.SEPARATOR, null, null);
    }

    //Costruisce una riga
    public DataSourceRow(Type type, String title, Object representedObject) {
        this.type = type;
        this.title = title;
        this.representedObject = representedObject;
        this.isGroup = false;
    }

    // Costruisce un capoverso
    public static DataSourceRow groupRow(String rowTitle) {
        DataSourceRow row = new DataSourceRow(Type.HEADER, rowTitle, null);
        row.isGroup = true;
        return row;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public boolean getIsGroup() {
        return isGroup;
    }
}
