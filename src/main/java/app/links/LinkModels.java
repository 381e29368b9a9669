/*
 * Three field-less types, plus LinkRecord, which pairs a label string with a LinkType value;
 * nothing here checks or derives either field.
 */
package app.links;

public class LinkModels {

    public static class LinkMarker {
    }

    public static class LinkTarget {
    }

    public static class LinkRecord {
        public String label;
        public LinkType target;

        public LinkRecord(String label, LinkType target) {
            this.label = label;
            this.target = target;
        }
    }

    public static class LinkPlaceholder {
    }

}
