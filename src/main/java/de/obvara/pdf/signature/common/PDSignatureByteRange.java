package de.obvara.pdf.signature.common;

import de.obvara.pdf.cos.COSArray;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes a PDF signature covers: the (offset, length) pairs of its /ByteRange read one after
 * the other from the document's random access, as one stream.
 */
public class PDSignatureByteRange extends InputStream {

	private final COSArray byteRange;

	private final IRandomAccess ra;

	private final long[] ranges;

	private int rangeIndex;

	private long remaining;

	public PDSignatureByteRange(COSArray byteRange, IRandomAccess ra) {
		this.byteRange = byteRange;
		this.ra = ra;
		// An odd last entry has no length and is ignored.
		int pairs = byteRange.size() / 2;
		ranges = new long[pairs * 2];
		for (int i = 0; i < pairs * 2; i++) {
			ranges[i] = byteRange.get(i).asNumber().longValue();
		}
		// Starts before pair 0, so the first read moves there and seeks.
		rangeIndex = -1;
		remaining = 0;
	}

	/**
	 * The byte range array.
	 */
	public COSArray cosGetObject() {
		return byteRange;
	}

	/**
	 * The end of the covered bytes: offset plus length of the last pair.
	 */
	public long getTotalLength() {
		long end = 0;
		for (int i = 0; i + 1 < ranges.length; i += 2) {
			// The largest end of any pair: pairs (0, 100) and (200, 50) give 250.
			end = Math.max(end, ranges[i] + ranges[i + 1]);
		}
		return end;
	}

	private boolean nextRange() throws IOException {
		// Loops so zero-length pairs are skipped; each new pair seeks first, since pairs need not
		// be adjacent.
		while (remaining <= 0) {
			rangeIndex++;
			if (rangeIndex * 2 + 1 >= ranges.length) {
				return false;
			}
			ra.seek(ranges[rangeIndex * 2]);
			remaining = ranges[rangeIndex * 2 + 1];
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!nextRange()) {
			return -1;
		}
		int b = ra.read();
		if (b < 0) {
			remaining = 0;
			return -1;
		}
		remaining--;
		return b;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!nextRange()) {
			return -1;
		}
		// Never reads past the current pair, so a read may return fewer bytes than asked.
		int count = ra.read(buffer, off, (int) Math.min(len, remaining));
		if (count < 0) {
			remaining = 0;
			return -1;
		}
		remaining -= count;
		return count;
	}
}
