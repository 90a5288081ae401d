/*
 * Holds the news list of a parsed result set, with a plain getter and setter.
 */
package it.telberio.base.model;

import java.util.List;

/**
 * Wrapper for the news list. The list is null until set.
 */
public class NotizieVirgilioResultSet
{

	private List<News> newsList;

	public List<News> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}
}
