/*
 * Collects RSSBannersItem entries in insertion order alongside a remote sleep time.
 */
package org.telrivio.stealthp.rsslib;

import java.util.ArrayList;

public class RSSBanners
{

    private ArrayList<RSSBannersItem> rss_items;

    private int remoteSleepTime;

    public RSSBanners()
    {
        rss_items = new ArrayList<RSSBannersItem>();

        // Default 600000 (1000 * 60 * 10); the setter accepts any int unchecked.
        remoteSleepTime = 1000 * 60 * 10;
    }

    public void addItem(RSSBannersItem itm)
    {
        rss_items.add(itm);
    }

    public ArrayList<RSSBannersItem> getItems()
    {
        return rss_items;
    }

    public RSSBannersItem getItem(int index)
    {
        // An index past the end yields null, but a negative one still throws from ArrayList.get.
        if (index >= rss_items.size()) return null;
        return rss_items.get(index);
    }

    public int getRemoteSleepTime()
    {
        return remoteSleepTime;
    }

    public void setRemoteSleepTime(int remoteSleepTime)
    {
        this.remoteSleepTime = remoteSleepTime;
    }

}
