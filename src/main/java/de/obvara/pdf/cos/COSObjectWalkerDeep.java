/*
 * Walks a COS object graph depth-first and visits each object at most once per walker instance. It
 * tracks objects by the identity of their wrapped PDFBox base. The container visits (array,
 * dictionary, stream) mark themselves, fetch each child and hand it to walk. walk skips null and
 * already-seen children and dispatches through accept. Runtime errors from fetching or visiting a
 * child go to handleException, which by default ends the walk with a checked exception.
 */
package de.obvara.pdf.cos;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Visits an object and everything reachable from it (through indirect references too), each
 * object once. Subclasses override the visit methods; calling the inherited method walks on
 * into the children.
 */
public class COSObjectWalkerDeep implements ICOSObjectVisitor {

	/**
	 * Keyed by identity of the PDFBox base, so two wrappers of one base count as one object; never
	 * cleared, so reusing an instance skips all that it saw before.
	 */
	private final Map<Object, Boolean> visited = new IdentityHashMap<>();

	/**
	 * Handles a runtime error raised while visiting one object; rethrows it wrapped by default.
	 */
	protected void handleException(RuntimeException e) throws COSVisitorException {
		throw new COSVisitorException(e);
	}

	/**
	 * Visits a child unless it was visited before.
	 */
	protected void walk(COSObject child) throws COSVisitorException {
		// put returns the previous value, so non-null means already seen; marking before accept
		// makes cyclic references stop here.
		if (child == null || visited.put(child.cosGetBase(), Boolean.TRUE) != null) {
			return;
		}
		try {
			child.accept(this);
		} catch (RuntimeException e) {
			handleException(e);
		}
	}

	@Override
	public Object visitFromArray(COSArray array) throws COSVisitorException {
		// Marks the start object when this is called directly instead of through walk, so a
		// reference back to it is not visited again.
		visited.put(array.cosGetBase(), Boolean.TRUE);
		for (int i = 0; i < array.size(); i++) {
			COSObject child;
			try {
				child = array.get(i);
			} catch (RuntimeException e) {
				handleException(e);
				// Reached only if an override of handleException returns instead of throwing; the
				// failed entry is skipped and the loop goes on.
				continue;
			}
			walk(child);
		}
		return null;
	}

	@Override
	public Object visitFromBoolean(COSBoolean value) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromDictionary(COSDictionary dictionary) throws COSVisitorException {
		visited.put(dictionary.cosGetBase(), Boolean.TRUE);
		for (COSName key : dictionary.keySet()) {
			COSObject child;
			try {
				child = dictionary.get(key);
			} catch (RuntimeException e) {
				handleException(e);
				continue;
			}
			walk(child);
		}
		return null;
	}

	@Override
	public Object visitFromFixed(COSFixed value) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromInteger(COSInteger value) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromName(COSName value) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromNull(COSNull value) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromObject(COSObject object) throws COSVisitorException {
		return null;
	}

	@Override
	public Object visitFromStream(COSStream stream) throws COSVisitorException {
		visited.put(stream.cosGetBase(), Boolean.TRUE);
		// Only the stream dictionary's entries are walked, never the stream bytes.
		COSDictionary dict = stream.getDict();
		for (COSName key : dict.keySet()) {
			COSObject child;
			try {
				child = dict.get(key);
			} catch (RuntimeException e) {
				handleException(e);
				continue;
			}
			walk(child);
		}
		return null;
	}

	@Override
	public Object visitFromString(COSString value) throws COSVisitorException {
		return null;
	}
}
