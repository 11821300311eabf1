/*
 * Collects one RSSChannel through SAX callbacks, which must arrive in document order. startElement
 * empties the text buffer and opens a new item on an item tag. characters appends text to that
 * buffer. endElement trims the buffer and stores it by element name: on the channel while no item
 * is open, or on the open item otherwise. The channel is complete only after the parse has ended.
 */
package org.telrivio.stealthp.rsslib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one RSSChannel from an RSS document: the channel's title, and an RSSItem for each item
 * with its title, link, description, pubDate, category, author, comments and guid (as id).
 * Other elements are skipped.
 */
public class RSSHandler extends DefaultHandler
{

    private RSSChannel channel = new RSSChannel();
    private RSSItem item;
    /**
     * Text of the element being read. A parser may deliver one element's text over several
     * characters calls, so the pieces are joined here until the end tag.
     */
    private StringBuilder text = new StringBuilder();

    public RSSChannel getRSSChannel()
    {
        return channel;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        text.setLength(0);
        if ("item".equals(qName))
        {
            item = new RSSItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        String value = text.toString().trim();
        // Outside an item only title is kept, and each such title overwrites the channel's, so the
        // last one seen wins.
        if (item == null)
        {
            if ("title".equals(qName)) channel.setTitle(value);
            return;
        }
        if ("item".equals(qName))
        {
            channel.addItem(item);
            // Clearing the item sends every later element back to the channel branch until the
            // next item tag.
            item = null;
        }
        else if ("title".equals(qName)) item.setTitle(value);
        else if ("link".equals(qName)) item.setLink(value);
        else if ("description".equals(qName)) item.setDescription(value);
        else if ("pubDate".equals(qName)) item.setPubDate(value);
        else if ("category".equals(qName)) item.setCategory(value);
        else if ("author".equals(qName)) item.setAuthor(value);
        else if ("comments".equals(qName)) item.setComments(value);
        else if ("guid".equals(qName)) item.setId(value);
    }

}
