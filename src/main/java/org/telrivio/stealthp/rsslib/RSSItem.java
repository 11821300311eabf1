/*
 * Holds one entry as plain fields with getters and setters and no logic. Every String starts as
 * "", the four point counters start at 0 and the tag starts null. RSSHandler writes title, link,
 * description, pubDate, category, author and comments from the RSS elements of the same name, and
 * id from guid. Any other filler may put its own values in the same fields.
 */
package org.telrivio.stealthp.rsslib;

/**
 * One entry of an RSSChannel. JSONParser fills the RSS field names with its own JSON keys (pkg in
 * author, size in aboutAttribute, vername in category, scorecount in favLink, downcount in
 * feedback, pid in date...), and the screens read them back under the same names. Strings start
 * empty, so readers may use them without a null check. The tag holds whatever a list row keeps
 * for the item (its AppInfo).
 */
public class RSSItem
{

    /**
     * RSSHandler fills this from guid; it is the one field whose RSS element has a different name.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    private String thumbailUrl = "";
    private String author = "";
    private String aboutAttribute = "";
    private String ver = "";
    private String category = "";
    private String imageUrl = "";
    private String comments = "";
    private String link = "";
    private String feedback = "";
    private String favLink = "";
    private String pubDate = "";
    private String date = "";
    /**
     * The point counters are ints, so they are never null; each stays 0 if nothing sets it.
     */
    private int point1 = 0;
    private int point2 = 0;
    private int point3 = 0;
    private int point4 = 0;
    private String taskTypeId = "";
    private String taskOverTime = "";
    /**
     * The only field that starts null, so unlike the strings a reader must check it before use. It
     * is stored and returned as the same object, whatever its type.
     */
    private Object tag;

    public String getId()
    {
        return id;
    }

    /**
     * Setters store the value as given, so passing null replaces the empty default and takes away
     * the guarantee that readers may skip null checks. The same holds for every String setter
     * below.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * thumbailUrl and imageUrl are separate fields, so setting one leaves the other as it was.
     */
    public String getThumbailUrl()
    {
        return thumbailUrl;
    }

    public void setThumbailUrl(String thumbailUrl)
    {
        this.thumbailUrl = thumbailUrl;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getAboutAttribute()
    {
        return aboutAttribute;
    }

    public void setAboutAttribute(String aboutAttribute)
    {
        this.aboutAttribute = aboutAttribute;
    }

    public String getVer()
    {
        return ver;
    }

    public void setVer(String ver)
    {
        this.ver = ver;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /**
     * RSSHandler writes this from an item's comments element.
     */
    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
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

    public String getPubDate()
    {
        return pubDate;
    }

    public void setPubDate(String pubDate)
    {
        this.pubDate = pubDate;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getPoint1()
    {
        return point1;
    }

    public void setPoint1(int point1)
    {
        this.point1 = point1;
    }

    public int getPoint2()
    {
        return point2;
    }

    public void setPoint2(int point2)
    {
        this.point2 = point2;
    }

    public int getPoint3()
    {
        return point3;
    }

    public void setPoint3(int point3)
    {
        this.point3 = point3;
    }

    public int getPoint4()
    {
        return point4;
    }

    public void setPoint4(int point4)
    {
        this.point4 = point4;
    }

    public String getTaskTypeId()
    {
        return taskTypeId;
    }

    public void setTaskTypeId(String taskTypeId)
    {
        this.taskTypeId = taskTypeId;
    }

    public String getTaskOverTime()
    {
        return taskOverTime;
    }

    public void setTaskOverTime(String taskOverTime)
    {
        this.taskOverTime = taskOverTime;
    }

    public Object getTag()
    {
        return tag;
    }

    /**
     * Any object can be kept here; a cast is needed when reading it back through getTag.
     */
    public void setTag(Object tag)
    {
        this.tag = tag;
    }

}
