package de.obvara.pdf.cos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.randomaccess.IRandomAccess;

/**
 * COS helpers: the revisions of a file (each incremental update ends one).
 */
public final class COSTools {

	/**
	 * One revision of a file: the bytes from the start up to and including its end-of-file
	 * marker.
	 */
	public interface IRevision {

		/**
		 * The number of the revision, 0 for the first.
		 */
		public int getIndex();

		/**
		 * The length in bytes of the file up to the end of this revision.
		 */
		public long getLength();
	}

	private static final byte[] EOF_MARKER = "%%EOF".getBytes(); //$NON-NLS-1$

	private static class Revision implements IRevision {
		private final int index;

		private final long length;

		Revision(int index, long length) {
			this.index = index;
			this.length = length;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public long getLength() {
			return length;
		}

		@Override
		public String toString() {
			return "revision " + index + " (" + length + " bytes)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * The revision of the document whose end is at or after the offset, or null.
	 */
	public static IRevision getRevision(COSDocument doc, long offset) {
		for (IRevision revision : getRevisions(doc)) {
			// A revision holds every offset up to its length. For example, with revisions ending
			// at 1000 and 1500, offset 1000 gives revision 0, 1001 gives revision 1, and 1600
			// gives null.
			if (revision.getLength() >= offset) {
				return revision;
			}
		}
		return null;
	}

	/**
	 * The revisions of the bytes a document was read from (none for a new document).
	 */
	public static List<IRevision> getRevisions(COSDocument doc) {
		byte[] bytes = doc.stGetDoc().getBytes();
		// No source bytes, as for a new document, means no revisions.
		return bytes == null ? new ArrayList<>() : getRevisions(bytes);
	}

	/**
	 * The revisions of a file: each ends after an end-of-file marker and its line end.
	 */
	public static List<IRevision> getRevisions(byte[] bytes) {
		List<IRevision> result = new ArrayList<>();
		int i = 0;
		// The bound keeps matches() inside the array; input shorter than the marker has no
		// revisions.
		while (i <= bytes.length - EOF_MARKER.length) {
			if (matches(bytes, i)) {
				int end = i + EOF_MARKER.length;
				// An optional CR, then an optional LF, belong to the revision, so CR, LF and CRLF
				// endings all count. For example, a marker at 995 followed by CRLF gives end = 995
				// + 5 + 2 = 1002.
				if (end < bytes.length && bytes[end] == '\r') {
					end++;
				}
				if (end < bytes.length && bytes[end] == '\n') {
					end++;
				}
				// Indexes count up from 0 in file order. Bytes after the last marker belong to no
				// revision.
				result.add(new Revision(result.size(), end));
				// Scanning resumes after the line end, so matches never overlap.
				i = end;
			} else {
				i++;
			}
		}
		return result;
	}

	/**
	 * The revisions of a file read through random access.
	 */
	public static List<IRevision> getRevisions(IRandomAccess ra) throws IOException {
		ra.seek(0);
		// The whole source is read into memory.
		byte[] bytes = new byte[(int) ra.getLength()];
		int pos = 0;
		while (pos < bytes.length) {
			int read = ra.read(bytes, pos, bytes.length - pos);
			// If the source ends early, the rest of the array stays zero, and zero bytes never
			// match the marker.
			if (read < 0) {
				break;
			}
			pos += read;
		}
		return getRevisions(bytes);
	}

	private static boolean matches(byte[] bytes, int offset) {
		for (int j = 0; j < EOF_MARKER.length; j++) {
			if (bytes[offset + j] != EOF_MARKER[j]) {
				return false;
			}
		}
		return true;
	}

	private COSTools() {
	}
}
