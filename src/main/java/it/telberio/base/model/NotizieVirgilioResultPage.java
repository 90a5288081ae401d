/*
 * Pairs a result set with a version number; only the result set has a setter in this class.
 */
package it.telberio.base.model;

public class NotizieVirgilioResultPage {

    private Float version;

    private NotizieVirgilioResultSet resultSet;

    public Float getVersion() {
        return version;
    }

    public NotizieVirgilioResultSet getResultSet() {
        return resultSet;
    }

    public void setResultSet(NotizieVirgilioResultSet resultSet)
    {
        this.resultSet = resultSet;
    }

}
