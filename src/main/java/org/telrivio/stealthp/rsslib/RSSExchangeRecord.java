/*
 * Keeps RSSExchangeRecordItem entries in the order added, with feedback, nextlink and linkto
 * strings that are stored and returned as given.
 */
package org.telrivio.stealthp.rsslib;

import java.util.ArrayList;

public class RSSExchangeRecord
{

    private ArrayList<RSSExchangeRecordItem> rss_items;

    private String feedback;
    private String nextlink;
    private String linkto;

    public RSSExchangeRecord()
    {
        // feedback begins empty while nextlink and linkto begin null, so readers of the two links
        // must allow for null.
        feedback = "";
        rss_items = new ArrayList<RSSExchangeRecordItem>();
    }

    public void addItem(RSSExchangeRecordItem itm)
    {
        rss_items.add(itm);
    }

    public ArrayList<RSSExchangeRecordItem> getItems()
    {
        return rss_items;
    }

    public RSSExchangeRecordItem getItem(int index)
    {
        // Indexes at or past the size return null instead of throwing; negative ones still throw.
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
