/*
 * Groups small data holders under two nested namespaces. ModelWrappers boxes a DownloadEntry, a
 * name or a title; RecordHolders boxes a DownloadEntry, or a string paired with counters. Every
 * field is public and mutable, and each constructor only assigns its arguments, so the holders
 * keep whatever references callers pass, including null.
 */
package app.core;

import com.taldaro.database.DownloadEntry;

public class ModelHolders {

    public static class ModelWrappers {

        public static class DatabaseRecordWrapper {
            public DownloadEntry record;

            public DatabaseRecordWrapper(DownloadEntry record) {
                this.record = record;
            }
        }

        public static class NameWrapper {
            public String name;

            public NameWrapper(String name) {
                this.name = name;
            }
        }

        public static class TitleWrapper {
            public String title;

            public TitleWrapper(String title) {
                this.title = title;
            }
        }

    }

    public static class RecordHolders {

        public static class RecordWrapper {
            public DownloadEntry entry;

            public RecordWrapper(DownloadEntry entry) {
                this.entry = entry;
            }
        }

        /**
         * Pairs a label with a long timestamp and an int count; nothing checks the unit or range
         * of either number.
         */
        public static class TimedLabel {
            public String label;
            public long timestamp;
            public int count;

            public TimedLabel(String label, long timestamp, int count) {
                this.label = label;
                this.timestamp = timestamp;
                this.count = count;
            }
        }

        public static class CountedLabel {
            public String key;
            public int count;

            public CountedLabel(String key, int count) {
                this.key = key;
                this.count = count;
            }
        }
    }
}
