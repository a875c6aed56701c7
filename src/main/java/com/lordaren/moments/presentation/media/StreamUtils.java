/*
 * Copies one stream into another in fixed-size chunks and reports the byte count; neither stream
 * is closed, so the caller keeps ownership of both.
 */
package com.lordaren.moments.presentation.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    public static int copyToInt(final InputStream input, final OutputStream output) throws IOException
    {
        final long copied = copy(input, output);
        // A count above Integer.MAX_VALUE yields -1, but all the bytes have still been written.
        if (copied > Integer.MAX_VALUE)
        {
            return -1;
        }
        return (int) copied;
    }

    public static long copyWithBufferSize(final InputStream input, final OutputStream output, final int bufferSize) throws IOException
    {
        final byte[] buffer = new byte[bufferSize];
        return copyWithBuffer(input, output, buffer);
    }

    public static long copyWithBuffer(final InputStream input, final OutputStream output, final byte[] buffer) throws IOException
    {
        long count = 0;
        int n;
        // Stops only when read returns -1, and each chunk is written with the length actually
        // read.
        while (-1 != (n = input.read(buffer)))
        {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copy(final InputStream input, final OutputStream output) throws IOException
    {
        return copyWithBufferSize(input, output, 1024 * 4);
    }
}
