package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.stream.StreamTools;

import java.util.Arrays;
import java.util.List;

public class CardFileTools {

	/**
	 * The common path elements of two {@link CardFilePath}s.
	 * 
	 * @return A {@link CardFilePath} containing common path elements.
	 */
	static public CardFilePath commonPrefix(CardFilePath pathA,
			CardFilePath pathB) {
		List<CardFileId> listA = pathA.getFileIds();
		List<CardFileId> listB = pathB.getFileIds();
		// Only the first l components can match, l being the shorter length.
		int l = (listA.size() <= listB.size()) ? listA.size() : listB.size();
		int i = 0;
		for (; i < l; i++) {
			CardFileId ida = listA.get(i);
			CardFileId idb = listB.get(i);
			if (!ida.equals(idb)) {
				break;
			}
		}
		// subList is a view of a fresh copy, so the new path does not share the lists of the
		// inputs.
		return new CardFilePath(listA.subList(0, i));
	}

	/**
	 * A quick heuristics check if the file is empty.
	 * 
	 * The file content is assumed as empty if its first two bytes are 0xFF.
	 * 
	 * @return true if the file is empty.
	 */
	static public boolean isEmpty(IFileSystemApplication application,
			CardFileSelector selector) {
		// A missing application, a short read or any failure all count as empty.
		if (application == null) {
			return true;
		}
		FileInputStream fis = null;
		try {
			byte[] sbuffer = new byte[2];
			fis = new FileInputStream(application, selector);
			int c = fis.read(sbuffer, 0, 2);
			if (c < 2) {
				// fewer than two bytes available
				return true;
			}
			return Arrays.equals(sbuffer, new byte[] { (byte) 0xff,
					(byte) 0xff });
		} catch (Exception e) {
			return true;
		} finally {
			StreamTools.close(fis);
		}
	}

	public static CardFileSelector resolve(CardFileSelector parent,
			CardFileSelector child) {
		// With no parent the child is used as it stands.
		if (parent == null) {
			return child;
		}
		return parent.resolve(child);
	}

}
