package org.telrivio.stealthp.rsslib;

import java.util.ArrayList;

/**
 * Classe pour gèrer les vidéos
 */
public class RSSVideo {

	private ArrayList<RSSVideoItem> rss_items = new ArrayList<RSSVideoItem>();
	private String nextlink; //TODO: conserver ce paramètre au niveau de la classe ?
	
	public void addItem(RSSVideoItem itm) 
	{
		rss_items.add(itm); 
	}
	
	public ArrayList<RSSVideoItem> getItems() 
	{
		// Returns the live internal list, so caller edits change these items.
		return rss_items;
	}

	public RSSVideoItem getItem(int pos) 
	{
		// Indices past the end return null; a negative index still throws from ArrayList.
		if (pos >= rss_items.size())
			return null;
		
		return rss_items.get(pos); 
	}

	public String getNextLink()
	{
		return nextlink;
	}

	public void setNextLink(String next)
	{
		nextlink = next;
	}
}
