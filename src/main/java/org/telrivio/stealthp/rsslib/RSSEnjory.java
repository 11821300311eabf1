/*
 * Holds RSSEnjoryItem entries in insertion order plus three string fields, feedback, nextlink and
 * linkto, which are set and read independently.
 */
package org.telrivio.stealthp.rsslib;

import java.util.ArrayList;

public class RSSEnjory
{

    private ArrayList<RSSEnjoryItem> rss_items;

    private String feedback;
    private String nextlink;
    private String linkto;

    public RSSEnjory()
    {
        // Only feedback starts as an empty string; nextlink and linkto stay null until their
        // setters run.
        feedback = "";
        rss_items = new ArrayList<RSSEnjoryItem>();
    }

    public void addItem(RSSEnjoryItem itm)
    {
        rss_items.add(itm);
    }

    public ArrayList<RSSEnjoryItem> getItems()
    {
        // Returns the live list, so changes the caller makes show up in later getItem calls.
        return rss_items;
    }

    public RSSEnjoryItem getItem(int index)
    {
        if (index >= rss_items.size()) return null;
        return rss_items.get(index);
    }

    public String getFeedback()
    {
        return feedback;
    }

    public void setFeedback(String feedback)
    {
        this.feedback = feedback;
    }

    public String getNextlink()
    {
        return nextlink;
    }

    public void setNextlink(String nextlink)
    {
        this.nextlink = nextlink;
    }

    public String getLinkto()
    {
        return linkto;
    }

    public void setLinkto(String linkto)
    {
        this.linkto = linkto;
    }

}
