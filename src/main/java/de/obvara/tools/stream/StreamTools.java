package de.obvara.tools.stream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Static helpers for streams: quiet closing, copying and reading to the end.
 */
public class StreamTools {

	/**
	 * Chunk size of both copy loops; each call allocates its own buffer.
	 */
	private static final int BUFFER_SIZE = 8192;

	private StreamTools() {
	}

	/** Closes <code>closeable</code> if not null, ignoring any failure. */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		// RuntimeException is caught too, so a failing close inside a finally block never replaces
		// the exception already in flight.
		try {
			closeable.close();
		} catch (IOException | RuntimeException e) {
			// ignored: closing is best effort
		}
	}

	/**
	 * Copies all characters from <code>reader</code> to <code>writer</code>, closing each
	 * afterwards if asked to.
	 */
	public static void copyEncoded(Reader reader, boolean closeReader, Writer writer, boolean closeWriter)
			throws IOException {
		try {
			char[] buffer = new char[BUFFER_SIZE];
			int n;
			// read returns -1 only at the end; a read of 0 writes nothing and the loop goes on.
			while ((n = reader.read(buffer)) >= 0) {
				writer.write(buffer, 0, n);
			}
			// Flushed even when the writer stays open, so buffered text reaches its target before
			// returning.
			writer.flush();
		} finally {
			// Runs on failure too: the reader is closed before the writer, and a failure closing
			// either is swallowed.
			if (closeReader) {
				close(reader);
			}
			if (closeWriter) {
				close(writer);
			}
		}
	}

	/**
	 * Copies all bytes from <code>in</code> to <code>out</code>, closing each afterwards if asked
	 * to.
	 */
	public static void copyStream(InputStream in, boolean closeIn, OutputStream out, boolean closeOut)
			throws IOException {
		// Same loop, flush and closing rules as copyEncoded, for bytes.
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			if (closeIn) {
				close(in);
			}
			if (closeOut) {
				close(out);
			}
		}
	}

	/** Reads <code>in</code> to its end and closes it. */
	public static byte[] getBytes(InputStream in) throws IOException {
		return toByteArray(in);
	}

	/** Reads <code>in</code> to its end and closes it. */
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The input is closed; a ByteArrayOutputStream needs no closing.
		copyStream(in, true, out, false);
		return out.toByteArray();
	}

	/** Reads <code>reader</code> to its end and closes it. */
	public static String toString(Reader reader) throws IOException {
		java.io.StringWriter writer = new java.io.StringWriter();
		copyEncoded(reader, true, writer, false);
		return writer.toString();
	}

	/** Reads <code>in</code> to its end as text in <code>charset</code> and closes it. */
	public static String toString(InputStream in, Charset charset) throws IOException {
		// Closing the reader in copyEncoded closes in as well.
		Reader reader = new InputStreamReader(in, charset);
		java.io.StringWriter writer = new java.io.StringWriter();
		copyEncoded(reader, true, writer, false);
		return writer.toString();
	}
}
