/*
 * Plain holder for one entry, filled by setters and read through getters. Strings start empty and
 * typeId starts at 0.
 */
package org.telrivio.stealthp.rsslib;

/**
 * One entry of a fun list; url is the page that opens in the web view.
 */
public class RSSEnjoryItem
{

    /**
     * Kept as text, so a value such as "007" keeps its leading zeros.
     */
    private String id = "";
    private int typeId = 0;
    private String name = "";
    private String description = "";
    /**
     * url and icon are stored exactly as given, with no check that they are valid addresses.
     */
    private String url = "";
    private String icon = "";
    private String insertTime = "";

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setInsertTime(String insertTime)
    {
        this.insertTime = insertTime;
    }

}
