package content.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * One element of a book's XML files (content.xml, search.xml and the server's book description),
 * as read by xml.dom.ContentParser. The parser's root is a document item named "#document" whose
 * only child is the file's top element.
 */
public class ContentItem {

    /**
     * The tag name.
     */
    public final String name;

    /**
     * The tag name again; the quiz and media code read it under this name.
     */
    public final String type;

    /**
     * The text directly inside the element, CDATA included, as written (whitespace kept); "" when
     * there is none.
     */
    public final String text;

    private final Map<String, String> attributes;
    private final ArrayList<ContentItem> children;

    public ContentItem(String name, Map<String, String> attributes, String text,
                       ArrayList<ContentItem> children) {
        this.name = name;
        this.type = name;
        this.text = text;
        this.attributes = attributes;
        this.children = children;
    }

    /**
     * The attribute's value, or null when the element does not have it. Names are case-sensitive.
     */
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public String getValue(String key) {
        return getAttribute(key);
    }

    public String getString(String key) {
        return getAttribute(key);
    }

    public String attr(String key) {
        return getAttribute(key);
    }

    /**
     * The first direct child with this tag, or null.
     */
    public ContentItem getChild(String tag) {
        for (ContentItem child : children) {
            if (child.name.equals(tag)) {
                return child;
            }
        }
        return null;
    }

    public ContentItem child(String tag) {
        return getChild(tag);
    }

    /**
     * The direct children with this tag in document order, or null when there are none.
     */
    public ArrayList<ContentItem> getChildren(String tag) {
        ArrayList<ContentItem> matches = new ArrayList<>();
        for (ContentItem child : children) {
            if (child.name.equals(tag)) {
                matches.add(child);
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    /**
     * The number of direct child elements, whatever their tags.
     */
    public int getChildCount() {
        return children.size();
    }
}
