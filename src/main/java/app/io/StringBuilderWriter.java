/*
 * Collects written text in a StringBuilder that grows as needed and returns it through toString.
 * The write, append, flush and close overrides declare no IOException, and flush and close do
 * nothing.
 */
package app.io;

import java.io.Serializable;
import java.io.Writer;

/** Simple way to turn a stream into a String. */
public class StringBuilderWriter extends Writer implements Serializable {

    private final StringBuilder buffer;

    public StringBuilderWriter() {
        buffer = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    @Override
    public void write(String str) {
        // A null string is ignored here. append(CharSequence) below passes null on to
        // StringBuilder, which adds the four characters "null".
        if (str != null) {
            buffer.append(str);
        }
    }

    @Override
    public void write(char[] chars, int offset, int length) {
        if (chars != null) {
            buffer.append(chars, offset, length);
        }
    }

    @Override
    public Writer append(char value) {
        buffer.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence character) {
        buffer.append(character);
        return this;
    }

    @Override
    public Writer append(CharSequence chars, int start, int end) {
        // end is exclusive, so append("abcd", 1, 3) adds "bc". Bad bounds throw
        // IndexOutOfBoundsException from StringBuilder.
        buffer.append(chars, start, end);
        return this;
    }

    @Override
    public void flush() {
    }

    /**
     * Closing does nothing, so the writer stays usable and toString still returns everything
     * written.
     */
    @Override
    public void close() {
    }

    /** Returns the {@link StringBuilder} string */
    @Override
    public String toString() {
        return buffer.toString();
    }
}
