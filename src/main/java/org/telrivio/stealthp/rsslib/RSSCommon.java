/*
 * Holds a title and its text, both starting empty so neither reads as null unless it is set to
 * null.
 */
package org.telrivio.stealthp.rsslib;

/**
 * A page of text with its title (notice, help, about...).
 */
public class RSSCommon
{

    private String title = "";
    private String content = "";

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

}
