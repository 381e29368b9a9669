package app.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteArrayOutputStream extends OutputStream {

    private static final byte[] EMPTY_BYTES = new byte[0];

    private final List<byte[]> buffers = new ArrayList<byte[]>();

    /** It's the cummulative size of all blocks except the current one. */
    private int currentBase;

    /** The absolute index of the next write (current size of the stream). */
    private int count;

    /** The current buffer. */
    private byte buffer[];

    /** Internal index of the current buffer. */
    private int currentIndex;

    public ChunkedByteArrayOutputStream() {
        this(1024);
    }

    public ChunkedByteArrayOutputStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }

        synchronized (this) {
            allocateBuffer(size);
        }
    }

    private void allocateBuffer(int size) {
        // if there are remaining arrays, take the next one
        if (currentIndex < buffers.size() - 1) {
            currentBase += buffer.length;
            currentIndex++;
            buffer = buffers.get(currentIndex);
            return;
        }

        // the base is the length of all previous buffers
        if (buffer == null) {
            currentBase = 0;
        } else {
            // A new block is at least double the previous one, or newcount minus the base of the
            // current block. With 1024 bytes full and a 5000-byte write, it is max(2048, 6024) =
            // 6024. With an initial size of 0 and a one-byte write, it is max(0, 1) = 1.
            size = Math.max(buffer.length << 1, size - currentBase);

            // add the size of the current buffer
            currentBase += buffer.length;
        }

        currentIndex++;

        buffer = new byte[size];
        buffers.add(buffer);
    }


    @Override
    public synchronized void write(int oneByte) {
        int newcount = count + 1;
        // Position inside the current block; equal to the block length means the block is full.
        int left = count - currentBase;

        if (left == buffer.length) {
            allocateBuffer(newcount);
            left = 0;
        }
        buffer[left] = (byte) oneByte;
        count = newcount;
    }

    @Override
    public void write(byte[] buffer, int offset, int len) {
        if (offset < 0 || offset > buffer.length || len < 0
                || offset + len > buffer.length || offset + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        synchronized (this) {
            int newcount = count + len;
            int remaining = len;
            int inBufferPos = count - currentBase;

            // iterates and copies
            while (remaining > 0) {
                int part = Math.min(remaining, this.buffer.length - inBufferPos);
                // The source position moves forward by the bytes already copied, len - remaining.
                System.arraycopy(buffer, offset + len - remaining, this.buffer,
                        inBufferPos, part);
                remaining -= part;
                if (remaining > 0) {
                    allocateBuffer(newcount);
                    inBufferPos = 0;
                }
            }
            count = newcount;
        }
    }

    /**
     * Mostly useless as this class doesn't need to be closed.
     */
    @Override
    public void close() throws IOException {
    }

    public synchronized byte[] toByteArray() {
        int remaining = count;
        if (remaining == 0) {
            // The same empty array is returned every time nothing has been written.
            return EMPTY_BYTES;
        }
        byte newbuf[] = new byte[remaining];
        int pos = 0;
        for (byte[] buf : buffers) {
            // The last block is usually only partly filled, so remaining caps the copy at count.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return newbuf;
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset.
        return new String(toByteArray());
    }

}
