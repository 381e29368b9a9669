/*
 * Collects small holders for ints, longs and labels, plus two field-less types whose instances
 * carry nothing but their class. All fields are public and mutable, and constructors assign
 * arguments with no range checks, so a RangeHolder whose start exceeds its end is kept as given.
 * Only DefaultIndexHolder and DefaultOffsetHolder declare a default value of their own.
 */
package app.core;

public class NumericValues {

    public static class RangeHolder {
        public int start;
        public int end;

        public RangeHolder(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public static class IndexHolder {
        public int position;

        public IndexHolder(int position) {
            this.position = position;
        }
    }

    public static class NamedRecord {
        public int code;
        public long time;
        public String label;

        public NamedRecord(int code, long time, String label) {
            this.code = code;
            this.time = time;
            this.label = label;
        }
    }

    public static class PairRecord {
        public int code;
        public long time;

        public PairRecord(int code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    public static class ExtendedRecord {
        public int id;
        public long time;
        public int flags;
        public int count;
        public String label;

        public ExtendedRecord(int id, long time, int flags, int count, String label) {
            this.id = id;
            this.time = time;
            this.flags = flags;
            this.count = count;
            this.label = label;
        }

        /**
         * This form leaves label null, so code reading an ExtendedRecord must allow for a missing
         * label.
         */
        public ExtendedRecord(int id, long time, int flags, int count) {
            this.id = id;
            this.time = time;
            this.flags = flags;
            this.count = count;
        }
    }

    public static class NoteDragStarted {
    }

    public static class TimestampHolder {
        public long timestamp;

        public TimestampHolder(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public static class NoteDragEnded {
    }

    /**
     * The field initialiser sets -1 before any constructor body runs. new DefaultIndexHolder()
     * therefore reports -1, while new DefaultIndexHolder(5) overwrites it with 5, so -1 marks a
     * holder built without a value.
     */
    public static class DefaultIndexHolder {
        public int index = -1;

        public DefaultIndexHolder(int index) {
            this.index = index;
        }

        public DefaultIndexHolder() {
        }
    }

    /**
     * Follows the DefaultIndexHolder pattern: offset stays -1 unless a value is passed.
     */
    public static class DefaultOffsetHolder {
        public int offset = -1;

        public DefaultOffsetHolder(int offset) {
            this.offset = offset;
        }

        public DefaultOffsetHolder() {
        }
    }

    public static class DurationHolder {
        public long duration;

        public DurationHolder(long duration) {
            this.duration = duration;
        }
    }

}
