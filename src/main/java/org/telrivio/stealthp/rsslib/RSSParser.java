/*
 * Each call makes its own SAXParserFactory and parser and feeds the whole input to the given
 * handler. Results are therefore read from the handler after the call returns. Parse errors and
 * I/O errors propagate to the caller.
 */
package org.telrivio.stealthp.rsslib;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs an RSSHandler over an XML document given as bytes, a stream or a file. The flag asks for
 * a namespace-aware parser.
 */
public class RSSParser
{

    public static void parseXml(InputStream is, RSSHandler handler, boolean namespaceAware) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.newSAXParser().parse(is, handler);
    }

    public static void parseXml(byte[] data, RSSHandler handler, boolean namespaceAware) throws Exception
    {
        parseXml(new ByteArrayInputStream(data), handler, namespaceAware);
    }

    public static void parseXmlFile(String fileName, RSSHandler handler, boolean namespaceAware) throws Exception
    {
        InputStream is = new FileInputStream(fileName);
        try
        {
            parseXml(is, handler, namespaceAware);
        }
        finally
        {
            // Closing in finally releases the file even when parsing throws.
            is.close();
        }
    }

}
