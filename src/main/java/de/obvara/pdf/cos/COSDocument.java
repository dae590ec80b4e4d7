package de.obvara.pdf.cos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSUpdateInfo;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfwriter.COSWriter;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import de.obvara.pdf.crypt.AccessPermissions;
import de.obvara.pdf.crypt.IAccessPermissions;
import de.obvara.pdf.crypt.IPasswordProvider;
import de.obvara.pdf.crypt.PasswordProvider;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.locator.ILocator;

/**
 * A PDF document on the COS level. PDFBox parses the file, writes it and saves it incrementally;
 * this class keeps the wrappers, the indirect objects and the storage layer.
 */
public class COSDocument {

	/**
	 * A new document with an empty catalog and page tree.
	 */
	public static COSDocument createNew() {
		org.apache.pdfbox.pdmodel.PDDocument pdfbox = new org.apache.pdfbox.pdmodel.PDDocument();
		COSDocument result = new COSDocument(pdfbox, null, null);
		// A new document starts dirty, so it is saved even without edits.
		result.stGetDoc().setDirty(true);
		return result;
	}

	/**
	 * Reads a document from bytes.
	 */
	public static COSDocument createFromBytes(byte[] bytes, ILocator locator, Map args)
			throws IOException {
		org.apache.pdfbox.pdmodel.PDDocument pdfbox;
		char[] password = null;
		try {
			// The password is asked for only when loading without one fails; no provider or no
			// password rethrows the first error.
			pdfbox = org.apache.pdfbox.pdmodel.PDDocument.load(bytes);
		} catch (InvalidPasswordException e) {
			IPasswordProvider provider = PasswordProvider.getPasswordProvider(args);
			password = provider == null ? null : provider.getPassword();
			if (password == null) {
				throw e;
			}
			// A wrong password throws from this load.
			pdfbox = org.apache.pdfbox.pdmodel.PDDocument.load(bytes, new String(password));
		}
		COSDocument result = new COSDocument(pdfbox, locator, bytes);
		// Only a document read from bytes can be saved incrementally.
		result.parsed = true;
		// Kept so write can parse the source bytes again; "" when none was needed.
		result.password = password == null ? "" : new String(password); //$NON-NLS-1$
		return result;
	}

	/**
	 * Reads a document from a locator.
	 */
	public static COSDocument createFromLocator(ILocator locator) throws IOException {
		return createFromLocator(locator, null);
	}

	/**
	 * Reads a document from a locator; the arguments may hold a password provider.
	 */
	public static COSDocument createFromLocator(ILocator locator, Map args) throws IOException {
		return createFromBytes(STDocument.readBytes(locator), locator, args);
	}

	private final org.apache.pdfbox.pdmodel.PDDocument pdfbox;

	private final STDocument stDoc;

	/**
	 * Built lazily by keys(); null means it is rebuilt from the pool, as after each incremental
	 * write.
	 */
	private Map<COSBase, COSObjectKey> keys;

	private final Set<COSBase> changed = new HashSet<>();

	private final Map<Object, Object> attributes = new HashMap<>();

	/**
	 * Zero means the next number is computed on the next makeIndirect.
	 */
	private long nextObjectNumber;

	/**
	 * The password the document was opened with ("" for none).
	 */
	private String password = ""; //$NON-NLS-1$

	/**
	 * The objects as they are in the bytes the next incremental update follows (while writing).
	 */
	private org.apache.pdfbox.cos.COSDocument before;

	/**
	 * Whether the PDFBox objects are those parsed from the bytes held (incremental updates
	 * possible).
	 */
	private boolean parsed;

	/**
	 * The keys given to objects made indirect since the last write (the writer numbers them).
	 */
	private final java.util.List<COSObjectKey> provisional = new java.util.ArrayList<>();

	protected COSDocument(org.apache.pdfbox.pdmodel.PDDocument pdfbox, ILocator locator, byte[] bytes) {
		this.pdfbox = pdfbox;
		this.stDoc = new STDocument(this, locator, bytes);
		// documents are read from bytes in memory; an unclosed one holds no file
		pdfbox.getDocument().setWarnMissingClose(false);
	}

	/**
	 * Closes the document and frees PDFBox's resources.
	 */
	public void close() throws IOException {
		pdfbox.close();
	}

	/**
	 * The PDFBox document.
	 */
	public org.apache.pdfbox.pdmodel.PDDocument cosGetPDFBox() {
		return pdfbox;
	}

	/**
	 * The access permissions of the (opened) document.
	 */
	public IAccessPermissions getAccessPermissions() {
		return new AccessPermissions(pdfbox.getCurrentAccessPermission());
	}

	/**
	 * A transient attribute of the document.
	 */
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * The document catalog.
	 */
	public COSCatalog getCatalog() {
		// adopt gives the catalog dictionary this document before it is wrapped.
		COSDictionary dict = (COSDictionary) adopt(pdfbox.getDocumentCatalog().getCOSObject());
		return (COSCatalog) COSCatalog.META.createFromCos(dict);
	}

	/**
	 * The indirect object holding the object, or null when the object is direct.
	 */
	public synchronized COSIndirectObject getIndirectObject(COSObject object) {
		// The map compares by identity, so an equal but different object has no indirect object
		// here.
		COSObjectKey key = keys().get(object.cosGetBase());
		if (key == null) {
			return null;
		}
		try {
			org.apache.pdfbox.cos.COSObject reference = pdfbox.getDocument().getObjectFromPool(key);
			// When the pool entry holds another object, the key is stale and the object counts as
			// direct.
			if (reference.getObject() != object.cosGetBase()) {
				return null;
			}
			return COSIndirectObject.create(reference, this);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The document information dictionary, or null.
	 */
	public COSInfoDict getInfoDict() {
		COSObject info = getTrailer().cosGetDict().get(COSTrailer.DK_Info);
		// A missing /Info entry, or one that is not a dictionary, gives null.
		if (!(info instanceof COSDictionary)) {
			return null;
		}
		return (COSInfoDict) COSInfoDict.META.createFromCos(info);
	}

	/**
	 * The locator the document was read from or is saved to.
	 */
	public ILocator getLocator() {
		return stDoc.getLocator();
	}

	/**
	 * The name of the document.
	 */
	public String getName() {
		return stDoc.getName();
	}

	/**
	 * The trailer.
	 */
	public COSTrailer getTrailer() {
		COSDictionary dict = (COSDictionary) adopt(pdfbox.getDocument().getTrailer());
		return (COSTrailer) COSTrailer.META.createFromCos(dict);
	}

	/**
	 * Whether the document changed since it was read or written.
	 */
	public boolean isDirty() {
		return stDoc.isDirty();
	}

	/**
	 * Whether the document is encrypted.
	 */
	public boolean isEncrypted() {
		return pdfbox.isEncrypted();
	}

	/**
	 * Makes the object indirect (gives it an object number) unless it is already; returns its
	 * indirect object.
	 */
	public synchronized COSIndirectObject makeIndirect(COSObject object) {
		COSIndirectObject result = getIndirectObject(object);
		if (result != null) {
			return result;
		}
		try {
			org.apache.pdfbox.cos.COSDocument cosDoc = pdfbox.getDocument();
			// Computed once until the next write, from the xref and from known keys: xref highest
			// 41 and a key 45 give 46.
			if (nextObjectNumber == 0) {
				long highest = cosDoc.getHighestXRefObjectNumber();
				for (COSObjectKey key : keys().values()) {
					highest = Math.max(highest, key.getNumber());
				}
				nextObjectNumber = highest + 1;
			}
			// New objects get generation 0.
			COSObjectKey key = new COSObjectKey(nextObjectNumber++, 0);
			org.apache.pdfbox.cos.COSObject reference = cosDoc.getObjectFromPool(key);
			reference.setObject(object.cosGetBase());
			// keys() has run in getIndirectObject above, so the field is not null here.
			keys.put(object.cosGetBase(), key);
			// Recorded so write can drop these keys once the writer has numbered the objects.
			provisional.add(key);
			// The document is set before objectChanged so the change is recorded for it.
			object.setDoc(this);
			objectChanged(object);
			return COSIndirectObject.create(reference, this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Records a change of an object for the next incremental save and marks the document dirty.
	 */
	synchronized void objectChanged(COSObject object) {
		// Recorded by the PDFBox object, which is what mark looks up.
		changed.add(object.cosGetBase());
		stDoc.setDirty(true);
	}

	/**
	 * Saves to the locator the document was read from.
	 */
	public void save() throws IOException {
		stDoc.save(null, true);
	}

	/**
	 * Saves to a locator, incrementally when the document was read from a file.
	 */
	public void save(ILocator locator) throws IOException {
		stDoc.save(locator, true);
	}

	/**
	 * Saves to a locator; {@code incremental} appends the changes to the bytes read.
	 */
	public void save(ILocator locator, boolean incremental) throws IOException {
		stDoc.save(locator, incremental);
	}

	/**
	 * Sets a transient attribute of the document; returns the previous value.
	 */
	public synchronized Object setAttribute(Object key, Object value) {
		// A null value removes the key, so the map never holds null values.
		return value == null ? attributes.remove(key) : attributes.put(key, value);
	}

	/**
	 * Marks the document dirty or clean.
	 */
	public void setDirty(boolean dirty) {
		stDoc.setDirty(dirty);
	}

	/**
	 * The storage layer.
	 */
	public STDocument stGetDoc() {
		return stDoc;
	}

	/**
	 * Writes the document and returns the bytes: the whole file, or the bytes read (or last
	 * written) followed by an incremental update with the objects changed since.
	 */
	public synchronized byte[] write(boolean incremental) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] source = stDoc.getBytes();
		org.apache.pdfbox.cos.COSDocument cosDoc = pdfbox.getDocument();
		// A full save when asked, when no bytes are held, or when the objects no longer match
		// those bytes.
		if (!incremental || source == null || !parsed) {
			// a full save renumbers the objects, so later saves are full saves too
			pdfbox.save(out);
			parsed = false;
			// The whole file holds every change, so nothing stays pending.
			changed.clear();
			return out.toByteArray();
		}
		Set<org.apache.pdfbox.cos.COSDictionary> toWrite;
		// objects changed on PDFBox directly are found by comparing with the bytes they came from
		try (org.apache.pdfbox.pdmodel.PDDocument parsedBefore = org.apache.pdfbox.pdmodel.PDDocument.load(source,
				password)) {
			// sameAsBefore reads before only while collectChanged runs; the finally resets it and
			// the try closes the parsed copy.
			before = parsedBefore.getDocument();
			toWrite = collectChanged();
		} finally {
			before = null;
		}
		if (toWrite.isEmpty()) {
			// nothing changed: no empty update
			changed.clear();
			return source;
		}
		// Read before the writer runs, since the override below rewrites /Size: a file /Size of
		// 120 and an update count of 3 keep 120.
		final long size = cosDoc.getTrailer().getLong(COSName.SIZE);
		COSWriter writer = new COSWriter(out, new RandomAccessBuffer(source), toWrite) {
			@Override
			public Object visitFromDictionary(org.apache.pdfbox.cos.COSDictionary dict) throws IOException {
				// Compared by identity, so only the trailer itself is adjusted.
				if (dict == cosDoc.getTrailer()) {
					// PDFBox counts the objects of the update; /Size counts those of the whole file
					dict.setLong(COSName.SIZE, Math.max(size, dict.getLong(COSName.SIZE)));
				}
				return super.visitFromDictionary(dict);
			}
		};
		writer.write(pdfbox);
		byte[] result = out.toByteArray();
		// the objects written keep their numbers for the next update
		for (COSObjectKey key : provisional) {
			cosDoc.removeObject(key);
		}
		provisional.clear();
		// Starts at the xref's highest number and grows with every key the writer used, so
		// makeIndirect numbers past them.
		long highest = cosDoc.getHighestXRefObjectNumber();
		for (Map.Entry<COSBase, COSObjectKey> entry : writer.getObjectKeys().entrySet()) {
			COSBase base = entry.getKey();
			// The writer's keys may map references; the object they hold is used.
			if (base instanceof org.apache.pdfbox.cos.COSObject) {
				base = ((org.apache.pdfbox.cos.COSObject) base).getObject();
			}
			if (base == null) {
				continue;
			}
			COSObjectKey key = entry.getValue();
			org.apache.pdfbox.cos.COSObject reference = cosDoc.getObjectFromPool(key);
			// Pool entries that already hold an object keep it.
			if (reference.getObject() == null) {
				reference.setObject(base);
			}
			if (!cosDoc.getXrefTable().containsKey(key)) {
				// An offset of 0 only puts the key into the xref table, so mark does not treat the
				// object as new next time.
				cosDoc.getXrefTable().put(key, 0L);
			}
			highest = Math.max(highest, key.getNumber());
		}
		cosDoc.setHighestXRefObjectNumber(highest);
		// Clears PDFBox's update flags so the next update does not write these objects again.
		for (org.apache.pdfbox.cos.COSObject reference : cosDoc.getObjects()) {
			if (reference.getObject() instanceof COSUpdateInfo) {
				((COSUpdateInfo) reference.getObject()).setNeedToBeUpdated(false);
			}
		}
		cosDoc.getTrailer().setNeedToBeUpdated(false);
		// The next update follows this one's cross-reference section; when none is found the old
		// offset stays.
		long startxref = findStartxref(result);
		if (startxref >= 0) {
			cosDoc.setStartXref(startxref);
		}
		changed.clear();
		// Keys and numbering are rebuilt from the pool on next use.
		keys = null;
		nextObjectNumber = 0;
		return result;
	}

	/**
	 * The offset named after the last "startxref" of a file, or -1.
	 */
	private static long findStartxref(byte[] bytes) {
		// Only the last 1024 bytes (all of a shorter file) are scanned; ISO-8859-1 maps each byte
		// to one char.
		String tail = new String(bytes, Math.max(0, bytes.length - 1024), Math.min(1024, bytes.length),
				java.nio.charset.StandardCharsets.ISO_8859_1);
		int index = tail.lastIndexOf("startxref"); //$NON-NLS-1$
		if (index < 0) {
			return -1;
		}
		// Digits right after the keyword: "startxref\n4821\n%%EOF" gives 4821; no digits give -1
		// through the exception.
		String rest = tail.substring(index + "startxref".length()).trim(); //$NON-NLS-1$
		int end = 0;
		while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
			end++;
		}
		try {
			return Long.parseLong(rest.substring(0, end));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The indirect dictionaries an incremental update has to write: those changed and those
	 * holding a changed direct object, flagged for PDFBox.
	 */
	private Set<org.apache.pdfbox.cos.COSDictionary> collectChanged() {
		Set<org.apache.pdfbox.cos.COSDictionary> result = new HashSet<>();
		// Identity keys: equal but different objects are visited separately, and cycles stop.
		Map<COSBase, Boolean> visited = new IdentityHashMap<>();
		// Only objects reachable from the trailer are found.
		mark(pdfbox.getDocument().getTrailer(), null, visited, result);
		return result;
	}

	private boolean mark(COSBase base, org.apache.pdfbox.cos.COSDictionary indirectHolder,
			Map<COSBase, Boolean> visited, Set<org.apache.pdfbox.cos.COSDictionary> result) {
		boolean isNew = false;
		boolean indirect = false;
		COSObjectKey key = null;
		if (base instanceof org.apache.pdfbox.cos.COSObject) {
			org.apache.pdfbox.cos.COSObject reference = (org.apache.pdfbox.cos.COSObject) base;
			base = reference.getObject();
			indirect = true;
			key = new COSObjectKey(reference.getObjectNumber(), reference.getGenerationNumber());
			// A reference whose key is not in the xref table was made indirect since the last
			// write.
			isNew = base != null && !pdfbox.getDocument().getXrefTable().containsKey(key);
			indirectHolder = base instanceof org.apache.pdfbox.cos.COSDictionary
					? (org.apache.pdfbox.cos.COSDictionary) base : null;
		}
		if (base == null) {
			return false;
		}
		Boolean done = visited.get(base);
		if (done != null) {
			// A reference seen again adds nothing; a direct object repeats its result, which is
			// false while it is still being visited.
			return !indirect && done;
		}
		visited.put(base, Boolean.FALSE);
		// Dirty when new, changed through a wrapper, or an indirect object whose content differs
		// from the bytes.
		boolean dirty = isNew || changed.contains(base) || key != null && !sameAsBefore(base, key);
		if (base instanceof org.apache.pdfbox.cos.COSDictionary) {
			for (COSBase child : ((org.apache.pdfbox.cos.COSDictionary) base).getValues()) {
				dirty |= mark(child, indirectHolder, visited, result);
			}
		} else if (base instanceof org.apache.pdfbox.cos.COSArray) {
			for (COSBase child : (org.apache.pdfbox.cos.COSArray) base) {
				dirty |= mark(child, indirectHolder, visited, result);
			}
		}
		if (dirty) {
			if (indirectHolder != null) {
				result.add(indirectHolder);
			}
			// TRUE only when dirty, so a later visit of a direct object passes the change on.
			visited.put(base, Boolean.TRUE);
		}
		// a changed indirect object is written on its own; its holder keeps the same reference
		return !indirect && dirty;
	}

	/**
	 * Whether the indirect object <code>key</code> has the content it had in the bytes the update
	 * follows (references compared by their numbers).
	 */
	private boolean sameAsBefore(COSBase base, COSObjectKey key) {
		// Without earlier bytes, or for an object not in them, it counts as unchanged; new objects
		// are caught by isNew.
		if (before == null || !before.getXrefTable().containsKey(key)) {
			return true;
		}
		try {
			return same(base, before.getObjectFromPool(key).getObject());
		} catch (IOException e) {
			// An object that cannot be read from the earlier bytes counts as changed and is
			// written.
			return false;
		}
	}

	private static boolean same(COSBase a, COSBase b) throws IOException {
		if (a instanceof org.apache.pdfbox.cos.COSObject || b instanceof org.apache.pdfbox.cos.COSObject) {
			// References match by object number alone; generation numbers are not compared.
			return a instanceof org.apache.pdfbox.cos.COSObject && b instanceof org.apache.pdfbox.cos.COSObject
					&& ((org.apache.pdfbox.cos.COSObject) a).getObjectNumber() == ((org.apache.pdfbox.cos.COSObject) b)
							.getObjectNumber();
		}
		if (a instanceof org.apache.pdfbox.cos.COSDictionary && b instanceof org.apache.pdfbox.cos.COSDictionary) {
			org.apache.pdfbox.cos.COSDictionary da = (org.apache.pdfbox.cos.COSDictionary) a;
			org.apache.pdfbox.cos.COSDictionary db = (org.apache.pdfbox.cos.COSDictionary) b;
			// Both must be streams, or both not, as well as have the same keys.
			if (!da.keySet().equals(db.keySet()) || (a instanceof COSStream) != (b instanceof COSStream)) {
				return false;
			}
			for (COSName name : da.keySet()) {
				if (!same(da.getItem(name), db.getItem(name))) {
					return false;
				}
			}
			if (a instanceof COSStream) {
				try (InputStream ia = ((COSStream) a).createRawInputStream();
						InputStream ib = ((COSStream) b).createRawInputStream()) {
					// Raw, still encoded, bytes are compared, so the same data under another
					// filter counts as changed.
					return Arrays.equals(IOUtils.toByteArray(ia), IOUtils.toByteArray(ib));
				}
			}
			return true;
		}
		if (a instanceof org.apache.pdfbox.cos.COSArray && b instanceof org.apache.pdfbox.cos.COSArray) {
			org.apache.pdfbox.cos.COSArray aa = (org.apache.pdfbox.cos.COSArray) a;
			org.apache.pdfbox.cos.COSArray ab = (org.apache.pdfbox.cos.COSArray) b;
			if (aa.size() != ab.size()) {
				return false;
			}
			for (int i = 0; i < aa.size(); i++) {
				if (!same(aa.get(i), ab.get(i))) {
					return false;
				}
			}
			return true;
		}
		// Other values compare by equals; null matches only null.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Gives a wrapper this document.
	 */
	COSObject adopt(COSBase base) {
		COSObject result = COSObject.wrap(base);
		// The null object never gets a document, and a wrapper that has one keeps it.
		if (result != null && result.getDoc() == null && !result.isNull()) {
			result.setDoc(this);
		}
		return result;
	}

	private Map<COSBase, COSObjectKey> keys() {
		if (keys == null) {
			keys = new IdentityHashMap<>();
			for (org.apache.pdfbox.cos.COSObject reference : pdfbox.getDocument().getObjects()) {
				COSBase object = reference.getObject();
				// Pool entries without an object are left out.
				if (object != null) {
					keys.put(object, new COSObjectKey(reference.getObjectNumber(), reference.getGenerationNumber()));
				}
			}
		}
		return keys;
	}

	@Override
	public String toString() {
		return "COSDocument " + getName(); //$NON-NLS-1$
	}
}
