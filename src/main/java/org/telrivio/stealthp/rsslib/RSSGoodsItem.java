/*
 * Plain holder for one goods record, filled through setters and read through getters. points is an
 * int and score is a String. They are set independently, and nothing keeps them consistent.
 */
package org.telrivio.stealthp.rsslib;

/**
 * One goods record: the fields of one half of RSSGoodsItemDouble, with the same defaults (name,
 * faceValue, score and xingHao start null).
 */
public class RSSGoodsItem
{

    private String id = "";
    private int typeId = 0;
    /**
     * Until setName runs, getName returns null, so a caller that calls a method such as length()
     * on the result gets a NullPointerException.
     */
    private String name;
    private String faceValue;
    private String description = "";
    private int points = 0;
    private String score;
    private int counts = 0;
    private int status = 0;
    private String startDate = "";
    private String endDate = "";
    private String icon = "";
    /**
     * One string, not a list. Any separators inside it are left to whoever reads it.
     */
    private String thumbs = "";
    private String insertTime = "";
    /**
     * setXingHao stores the array reference it receives, and getXingHao returns that same array,
     * so changing an element through either one changes the item.
     */
    private String[] xingHao;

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

    public String getFaceValue()
    {
        return faceValue;
    }

    public void setFaceValue(String faceValue)
    {
        this.faceValue = faceValue;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getPoints()
    {
        return points;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public int getCounts()
    {
        return counts;
    }

    public void setCounts(int counts)
    {
        this.counts = counts;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getThumbs()
    {
        return thumbs;
    }

    public void setThumbs(String thumbs)
    {
        this.thumbs = thumbs;
    }

    public void setInsertTime(String insertTime)
    {
        this.insertTime = insertTime;
    }

    public String[] getXingHao()
    {
        return xingHao;
    }

    public void setXingHao(String[] xingHao)
    {
        this.xingHao = xingHao;
    }

}
