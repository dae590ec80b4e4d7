package de.obvara.security.smartcard.app.filesystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Selection of a card file using its file system path.
 * 
 * File are organized in a hierarchical structure. This is organized within the
 * card file system using the concept of DF.
 * 
 * The components of such a path is represented by way of instances of the class
 * {@link CardFileId}.
 * 
 */
public class CardFilePath extends CardFileSelector implements
		Iterable<CardFileId> {

	/**
	 * root directory: MF
	 */
	public final static CardFilePath ROOT = new CardFilePath(CardFileId.MF);

	private static final Pattern SplitPattern = Pattern
			.compile("([0-9a-fA-F]{4})");

	private final List<CardFileId> path;

	public CardFilePath() {
		path = new ArrayList<CardFileId>(1);
	}

	public CardFilePath(byte[] b) {
		assert b != null;
		// An empty array gives the root path; an odd length makes the last component a short id,
		// e.g. 5 bytes give 3F00:5031:01.
		path = new ArrayList<CardFileId>((b.length + 1) / 2);
		if (b.length == 0) {
			path.add(CardFileId.MF);
		}
		for (int i = 0; i < b.length; i += 2) {
			if (b.length - i == 1) {
				path.add(new CardFileId(b[i]));
			} else {
				path.add(new CardFileId(b[i], b[i + 1]));
			}
		}
	}

	public CardFilePath(CardFileId selector) {
		path = new ArrayList<CardFileId>(1);
		path.add(selector);
	}

	public CardFilePath(CardFileId s1, CardFileId s2) {
		path = new ArrayList<CardFileId>(2);
		path.add(s1);
		path.add(s2);
	}

	/**
	 * The list is adopted, not copied, which is why the public operations pass fresh copies from
	 * getFileIds().
	 */
	protected CardFilePath(List<CardFileId> list) {
		this.path = list;
	}

	/**
	 * 
	 * @param s
	 *            A string representation of a {@link CardFilePath}. The current
	 *            implementation requires that all components are represented as
	 *            {@link CardFileId}s with a length of 2 bytes.
	 * 
	 * @throws IllegalArgumentException
	 *             if an illegal path element was detected
	 */
	public CardFilePath(String s) {
		// Only groups of four hex digits are taken and any separators are ignored, e.g.
		// "3F00:5015" gives two components.
		Matcher m = SplitPattern.matcher(s);
		path = new ArrayList<CardFileId>(4);
		while (m.find()) {
			path.add(new CardFileId(m.group()));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException("illegal path item count");
		}
	}

	/**
	 * Append the CardFileId object to this CardFilePath and return a new object
	 * 
	 * @param item
	 *            the item to append
	 * 
	 * @return the modified CardFilePath object
	 */
	public CardFilePath append(CardFileId item) {
		// Works on a copy, so this path stays unchanged and a new path is returned.
		List<CardFileId> list = getFileIds();
		if (item != null) {
			list.add(item);
		}
		return new CardFilePath(list);
	}

	/**
	 * Append the path to this CardFilePath and return the new object
	 * 
	 * @param other
	 *            The CardFilePath object to append
	 * 
	 * @return the modified CardFilePath object
	 */
	public CardFilePath append(CardFilePath other) {
		List<CardFileId> list = getFileIds();
		list.addAll(other.getFileIds());
		return new CardFilePath(list);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardFilePath)) {
			return false;
		}
		CardFilePath other = (CardFilePath) obj;
		if (other.size() != size()) {
			return false;
		}
		List<CardFileId> otherList = other.getFileIds();
		for (int i = 0; i < size(); i++) {
			if (!path.get(i).equals(otherList.get(i))) {
				return false;
			}
		}
		return true;
	}

	public byte[] getBytes() {
		// Assumes every component is two bytes long; a short id makes item[1] throw.
		byte[] result = new byte[size() * 2];
		for (int i = 0; i < path.size(); i++) {
			byte[] item = path.get(i).getBytes();
			result[i * 2] = item[0];
			result[i * 2 + 1] = item[1];
		}
		return result;
	}

	@Override
	public CardFileId getFileId() {
		// Throws on an empty path.
		return path.get(size() - 1);
	}

	/**
	 * All path elements as a list of {@link CardFileId}s.
	 * 
	 * @return a list of {@link CardFileId}s
	 */
	public List<CardFileId> getFileIds() {
		return new ArrayList<CardFileId>(path);
	}

	@Override
	public CardFileName getFileName() {
		return null;
	}

	@Override
	public CardFilePath getFilePath() {
		return this;
	}

	@Override
	public CardFilePath getParent() {
		List<CardFileId> list = getFileIds();
		// Throws on an empty path; a one-element path yields an empty path.
		list.remove(list.size() - 1);
		return new CardFilePath(list);
	}

	@Override
	public int hashCode() {
		// Consistent with equals because equal components give equal strings.
		return toString().hashCode();
	}

	@Override
	public boolean isAbsolute() {
		// A path is absolute only if its first component is the master file.
		return startsWith(ROOT);
	}

	@Override
	public Iterator<CardFileId> iterator() {
		return path.iterator();
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		} else {
			List<CardFileId> list = getFileIds();
			list.addAll(other.getFilePath().getFileIds());
			return new CardFilePath(list);
		}
	}

	/**
	 * @return The number of elements of this CardFilePath.
	 */
	public int size() {
		return path.size();
	}

	/**
	 * Check if this CardFilePath starts (prefixed) with include
	 * 
	 * @param include
	 *            the prefix to test for
	 * 
	 * @return true if this CardFilePath starts with include
	 */
	public boolean startsWith(CardFilePath include) {
		if (include.size() > size()) {
			// including a longer path always leads to false
			return false;
		}
		List<CardFileId> includeList = include.getFileIds();
		for (int i = 0; i < includeList.size(); i++) {
			if (!path.get(i).equals(includeList.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (CardFileId item : path) {
			if (sb.length() != 0) {
				sb.append(":");
			}
			sb.append(item);
		}
		return sb.toString();
	}

}
