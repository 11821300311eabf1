/*
 * Holds one parsed feed page: an ordered list of RSSItem entries plus its single-valued fields. A
 * parser adds entries with addItem and sets the fields, and screens read them back. A field the
 * feed never set reads as "" rather than null. The categories come as seven numbered pairs with no
 * indexed access, so adding an eighth means new fields and methods, and picking category k by
 * number needs a switch.
 */
package org.telrivio.stealthp.rsslib;

import java.util.ArrayList;

/**
 * A list of RSSItem entries with the feed's own fields: the header banner (feedback), the link
 * of the header (favLink), the next page (nextLink) and the names and descriptions of the seven
 * goods categories. Strings start empty.
 */
public class RSSChannel
{

    /**
     * Created once and never replaced. It keeps insertion order and duplicates.
     */
    private ArrayList<RSSItem> rss_items = new ArrayList<RSSItem>();

    private String title = "";
    private String id = "";
    private String feedback = "";
    private String favLink = "";
    /**
     * Read through getNextLink and empty until set. Its field name differs from the accessor only
     * in case.
     */
    private String nextlink = "";
    /**
     * cateName1 to cateName7 pair with cateDesc1 to cateDesc7 by their digit. Each getter and
     * setter differs from its neighbours only in that number.
     */
    private String cateName1 = "";
    private String cateName2 = "";
    private String cateName3 = "";
    private String cateName4 = "";
    private String cateName5 = "";
    private String cateName6 = "";
    private String cateName7 = "";
    private String cateDesc1 = "";
    private String cateDesc2 = "";
    private String cateDesc3 = "";
    private String cateDesc4 = "";
    private String cateDesc5 = "";
    private String cateDesc6 = "";
    private String cateDesc7 = "";

    public void addItem(RSSItem itm)
    {
        // There is no null check, so a null entry is stored and later comes back from getItem just
        // like an index past the end.
        rss_items.add(itm);
    }

    public ArrayList<RSSItem> getItems()
    {
        // Returns the live list, not a copy, so a caller that adds or removes entries changes the
        // channel.
        return rss_items;
    }

    public RSSItem getItem(int index)
    {
        // An index past the end gives null: with 3 items, getItem(3) is null. A negative index
        // isn't caught, and ArrayList.get throws IndexOutOfBoundsException.
        if (index >= rss_items.size()) return null;
        return rss_items.get(index);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getFeedback()
    {
        return feedback;
    }

    public void setFeedback(String feedback)
    {
        this.feedback = feedback;
    }

    public String getFavLink()
    {
        return favLink;
    }

    public void setFavLink(String favLink)
    {
        this.favLink = favLink;
    }

    public String getNextLink()
    {
        return nextlink;
    }

    public void setNextLink(String nextlink)
    {
        this.nextlink = nextlink;
    }

    public String getCateName1()
    {
        return cateName1;
    }

    public void setCateName1(String cateName1)
    {
        this.cateName1 = cateName1;
    }

    public String getCateName2()
    {
        return cateName2;
    }

    public void setCateName2(String cateName2)
    {
        this.cateName2 = cateName2;
    }

    public String getCateName3()
    {
        return cateName3;
    }

    public void setCateName3(String cateName3)
    {
        this.cateName3 = cateName3;
    }

    public String getCateName4()
    {
        return cateName4;
    }

    public void setCateName4(String cateName4)
    {
        this.cateName4 = cateName4;
    }

    public String getCateName5()
    {
        return cateName5;
    }

    public void setCateName5(String cateName5)
    {
        this.cateName5 = cateName5;
    }

    public String getCateName6()
    {
        return cateName6;
    }

    public void setCateName6(String cateName6)
    {
        this.cateName6 = cateName6;
    }

    public String getCateName7()
    {
        return cateName7;
    }

    public void setCateName7(String cateName7)
    {
        this.cateName7 = cateName7;
    }

    public String getCateDesc1()
    {
        return cateDesc1;
    }

    public void setCateDesc1(String cateDesc1)
    {
        this.cateDesc1 = cateDesc1;
    }

    public String getCateDesc2()
    {
        return cateDesc2;
    }

    public void setCateDesc2(String cateDesc2)
    {
        this.cateDesc2 = cateDesc2;
    }

    public String getCateDesc3()
    {
        return cateDesc3;
    }

    public void setCateDesc3(String cateDesc3)
    {
        this.cateDesc3 = cateDesc3;
    }

    public String getCateDesc4()
    {
        return cateDesc4;
    }

    public void setCateDesc4(String cateDesc4)
    {
        this.cateDesc4 = cateDesc4;
    }

    public String getCateDesc5()
    {
        return cateDesc5;
    }

    public void setCateDesc5(String cateDesc5)
    {
        this.cateDesc5 = cateDesc5;
    }

    public String getCateDesc6()
    {
        return cateDesc6;
    }

    public void setCateDesc6(String cateDesc6)
    {
        this.cateDesc6 = cateDesc6;
    }

    public String getCateDesc7()
    {
        return cateDesc7;
    }

    public void setCateDesc7(String cateDesc7)
    {
        this.cateDesc7 = cateDesc7;
    }

}
