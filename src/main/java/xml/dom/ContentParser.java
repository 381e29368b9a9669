package xml.dom;

import android.util.Xml;

import content.model.ContentItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an XML stream into a tree of ContentItem.
 */
public class ContentParser {

    public static final String DOCUMENT = "#document";

    /**
     * Returns the document item, whose child is the top element, or null when the stream cannot
     * be read or is not well-formed XML. The encoding comes from the XML declaration (UTF-8 when
     * there is none). The stream is closed.
     */
    public ContentItem parse(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            return readContent(parser, DOCUMENT, new LinkedHashMap<>());
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to read from it
            }
        }
    }

    /**
     * Reads up to the end tag of the element that has just started (or to the end of the
     * document), collecting its text and child elements.
     */
    private ContentItem readContent(XmlPullParser parser, String name, Map<String, String> attributes)
            throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        ArrayList<ContentItem> children = new ArrayList<>();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                Map<String, String> childAttributes = new LinkedHashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    childAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                children.add(readContent(parser, parser.getName(), childAttributes));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        return new ContentItem(name, attributes, text.toString(), children);
    }
}
