/*
 * Plain holders with public mutable fields: a pair of strings, a single label, and a field-less
 * type whose instances carry nothing but their class.
 */
package app.core;

public class LinkParts {

    public static class KeyValuePair {
        public String first;
        public String second;

        public KeyValuePair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class EmptyPart {
    }

    public static class LabelPart {
        public String label;

        public LabelPart(String label) {
            this.label = label;
        }
    }
}
