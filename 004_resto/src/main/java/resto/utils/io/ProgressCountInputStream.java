package resto.utils.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Поток, считающий прочитанные байты.
 *
 * <p>Each time the count passes another multiple of {@code blockSize}, {@link #onFullBlockRead()}
 * is called once, so subclasses can report progress. Skipped bytes count as read.
 */
public abstract class ProgressCountInputStream extends FilterInputStream {

    private final long blockSize;

    private long bytesCount;

    /**
     * blockSize must not be zero, or count throws ArithmeticException on the first byte read.
     */
    protected ProgressCountInputStream(InputStream in, long blockSize) {
        super(in);
        this.blockSize = blockSize;
    }

    /**
     * Bytes read (or skipped) so far.
     */
    public long getBytesCount() {
        return bytesCount;
    }

    /**
     * Called after every full block of {@code blockSize} bytes.
     */
    protected abstract void onFullBlockRead();

    @Override
    public int read() throws IOException {
        int result = super.read();
        // -1 marks the end of the stream and is not counted.
        if (result >= 0) {
            count(1);
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // FilterInputStream.read(byte[]) calls this method, so bytes read that way are counted
        // here once.
        int result = in.read(b, off, len);
        if (result > 0) {
            count(result);
        }
        return result;
    }

    @Override
    public long skip(long n) throws IOException {
        long result = super.skip(n);
        if (result > 0) {
            count(result);
        }
        return result;
    }

    private void count(long bytes) {
        // Counts block boundaries crossed, not calls. Example: blockSize 1000, count 900, reading
        // 2300 bytes reaches 3200 and fires three times (for 1000, 2000 and 3000).
        long blocksBefore = bytesCount / blockSize;
        bytesCount += bytes;
        for (long block = blocksBefore; block < bytesCount / blockSize; block++) {
            onFullBlockRead();
        }
    }
}
