/*
 * Plain holder for one video's fields, with getters and setters and no logic. Strings start as "",
 * while points, status and screenStyle are ints starting at 0. Sizes, lengths, score and times are
 * kept as text exactly as set, so any parsing or formatting is up to the reader.
 */
package org.telrivio.stealthp.rsslib;

/**
 * One video; fileName is the URL that is played, screenStyle the player's orientation.
 */
public class RSSVideoItem
{

    private String id = "";
    private String name = "";
    private String fileName = "";
    private String fileSize = "";
    private String fileLength = "";
    private String keyWords = "";
    private String description = "";
    /**
     * points is an int while score is a String. The two are set and read separately, and nothing
     * here converts one into the other.
     */
    private int points = 0;
    private String score = "";
    private int status = 0;
    /**
     * icon and thumbs are separate fields; setting one does not fill the other.
     */
    private String icon = "";
    private String thumbs = "";
    private String insertTime = "";
    /**
     * Starts at 0, so an item whose orientation was never set reads as 0 rather than as a missing
     * value.
     */
    private int screenStyle = 0;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Setters store the value as given, so passing null replaces the empty default; the same holds
     * for every String setter in this class.
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getFileLength()
    {
        return fileLength;
    }

    public void setFileLength(String fileLength)
    {
        this.fileLength = fileLength;
    }

    public String getKeyWords()
    {
        return keyWords;
    }

    public void setKeyWords(String keyWords)
    {
        this.keyWords = keyWords;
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

    public void setStatus(int status)
    {
        this.status = status;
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

    public String getInsertTime()
    {
        return insertTime;
    }

    public void setInsertTime(String insertTime)
    {
        this.insertTime = insertTime;
    }

    public int getScreenStyle()
    {
        return screenStyle;
    }

    public void setScreenStyle(int screenStyle)
    {
        this.screenStyle = screenStyle;
    }

}
