/*
 * Keeps two independent lists, one of RSSGoodsItem and one of RSSGoodsItemDouble, plus feedback,
 * nextlink and linkto strings; each list has its own add, whole-list and by-index accessors.
 */
package org.telrivio.stealthp.rsslib;

import java.util.ArrayList;

public class RSSGoods
{

    private ArrayList<RSSGoodsItem> rss_items;
    private ArrayList<RSSGoodsItemDouble> rss_items_double;

    private String feedback;
    private String nextlink;
    private String linkto;

    public RSSGoods()
    {
        feedback = "";
        rss_items = new ArrayList<RSSGoodsItem>();
        // Both lists start empty and nothing moves entries between them, so a caller must read
        // whichever list it filled.
        rss_items_double = new ArrayList<RSSGoodsItemDouble>();
    }

    public void addItem(RSSGoodsItem itm)
    {
        rss_items.add(itm);
    }

    public ArrayList<RSSGoodsItem> getItems()
    {
        return rss_items;
    }

    public RSSGoodsItem getItem(int index)
    {
        if (index >= rss_items.size()) return null;
        return rss_items.get(index);
    }

    public void addItemDouble(RSSGoodsItemDouble itm)
    {
        rss_items_double.add(itm);
    }

    public ArrayList<RSSGoodsItemDouble> getItemsDouble()
    {
        return rss_items_double;
    }

    /**
     * Overloads getItemsDouble by index: an index past the end gives null, and a negative index
     * throws from ArrayList.get.
     */
    public RSSGoodsItemDouble getItemsDouble(int index)
    {
        if (index >= rss_items_double.size()) return null;
        return rss_items_double.get(index);
    }

    public String getFeedback()
    {
        return feedback;
    }

    public void setFeedback(String feedback)
    {
        this.feedback = feedback;
    }

    /**
     * Named with a capital L, unlike getNextlink in the sibling holder classes.
     */
    public String getNextLink()
    {
        return nextlink;
    }

    public void setNextLink(String nextlink)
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
