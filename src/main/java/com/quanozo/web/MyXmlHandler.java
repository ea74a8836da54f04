/*
 * A SAX handler base class that collects each element's character data and gives subclasses
 * simplified start and end callbacks with the local name and that text. The text buffer is cleared
 * at every start tag, so an end callback receives the text since the most recent start tag.
 * Callers parse from a stream, from a string encoded as UTF-8 (which returns a success flag), or
 * from an Android asset file. A static helper builds a single element as text.
 */
package com.quanozo.web;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class MyXmlHandler extends DefaultHandler {
    StringBuffer text;
    public abstract void startElement(String localName, Attributes attributes) throws SAXException;
    public abstract void endElement(String localName, String text) throws SAXException;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer is created at the first start tag and reused afterwards, so characters()
        // relies on a start tag having come first.
        if (text == null) text = new StringBuffer();
        else text.setLength(0);
        startElement(localName, attributes);
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The text for a parent includes its last child's text. In <a>x<b>y</b>z</a>, b ends with
        // "y" and a ends with "yz".
        endElement(localName, text.toString());
    }
    @Override
    public void characters(char[] ch,int start,int length) throws SAXException {
        text.append(ch, start, length);// 遇到文本了将文本加入text中
    }
    public void parse(InputStream is) throws SAXException, ParserConfigurationException, IOException {
        // A null stream produces no callbacks and no error.
        if (is == null) return;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // else SAX gives an empty localName, which the subclasses match on
        // 不解析外部实体
        try {
            // If the factory rejects these features, the failure is printed and parsing goes on
            // with the parser's defaults.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SAXParser parser = factory.newSAXParser();
        parser.parse(is, this);
    }
    /**
     * Returns true only when parsing finishes without an exception. Every exception, including one
     * thrown for a null xmlStr, is printed and gives false.
     */
    public boolean parse(String xmlStr) {
        ByteArrayInputStream bais = null;
        boolean b = false;
        try {
            bais = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
            parse(bais);
            b = true;
        } catch (UnsupportedEncodingException ueE) {
            ueE.printStackTrace();
        } catch (SAXException saxE) {
            saxE.printStackTrace();
        } catch (ParserConfigurationException pCE) {
            pCE.printStackTrace();
        } catch (IOException ioE) {
            ioE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException ioE) {ioE.printStackTrace();}
            }
        }
        return b;
    }
    /**
     * Any failure, such as a missing asset or a parse error, is printed and swallowed, so callers
     * cannot tell whether parsing succeeded.
     */
    public void parseAssetManagerFile(Context context, String filename) {
        InputStream is = null;
        try{
            is = context.getAssets().open(filename);

            // 开始解析
            parse(is);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioE) {ioE.printStackTrace();}
            }
        }
    }
    /**
     * Builds one element as text. attributeValues must be at least as long as attributeNames,
     * and attributes with a null value are skipped. Null or empty content gives a self-closing tag.
     * For example, ("a", {"id"}, {"1"}, "x") gives <a id="1">x</a>.
     */
    public static StringBuffer makeKXml(String labelName, String[] attributeNames, String[] attributeValues, String content) {
        final StringBuffer strBuf = new StringBuffer();
        strBuf.append("<");
        strBuf.append(labelName);
        // If either array is null, no attributes are written. Names beyond the end of
        // attributeValues would throw, so both arrays must match in length.
        if (attributeNames != null && attributeValues != null) {
            for (int i = 0; i < attributeNames.length; ++i) {
                if (attributeValues[i] == null) continue;
                strBuf.append(" ");
                strBuf.append(attributeNames[i]);
                strBuf.append("=");
                strBuf.append("\"");
                strBuf.append(attributeValues[i]);
                strBuf.append("\"");
            }
        }
        if (content == null || content.length() <= 0) strBuf.append("/>");
        else {
            strBuf.append(">");
            strBuf.append(content);
            strBuf.append("</");
            strBuf.append(labelName);
            strBuf.append(">");
        }
        return strBuf;
    }
}
