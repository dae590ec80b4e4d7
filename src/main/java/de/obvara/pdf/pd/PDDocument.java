package de.obvara.pdf.pd;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSInfoDict;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.crypt.IAccessPermissions;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

/**
 * A PDF document: catalog, page tree, form, outline, information and open action, on top of its
 * {@link COSDocument}. One instance per COS document.
 */
public class PDDocument implements IAttributeSupport {

	/**
	 * A private key, so only this class can reach the cached instance among the COS document's
	 * attributes.
	 */
	private static final Object ATTR_PD = new Object();

	/**
	 * The document on top of a COS document (the same instance for the same COS document), or
	 * null for null.
	 */
	public static PDDocument createFromCos(COSDocument doc) {
		if (doc == null) {
			return null;
		}
		// Locking on the COS document keeps two threads from creating two PDDocuments for it.
		synchronized (doc) {
			PDDocument result = (PDDocument) doc.getAttribute(ATTR_PD);
			if (result == null) {
				result = new PDDocument(doc);
				// The instance is cached in the COS document's attributes, so later calls return
				// it.
				doc.setAttribute(ATTR_PD, result);
			}
			return result;
		}
	}

	/**
	 * Reads a document from a locator.
	 */
	public static PDDocument createFromLocator(ILocator locator) throws IOException {
		// Goes through createFromCos, so the result is cached like any other.
		return createFromCos(COSDocument.createFromLocator(locator));
	}

	/**
	 * Reads a document from a locator; the arguments may hold a password provider.
	 */
	public static PDDocument createFromLocator(ILocator locator, Map args) throws IOException {
		return createFromCos(COSDocument.createFromLocator(locator, args));
	}

	/**
	 * A new document with an empty page tree.
	 */
	public static PDDocument createNew() {
		return createFromCos(COSDocument.createNew());
	}

	private final COSDocument doc;

	protected PDDocument(COSDocument doc) {
		this.doc = doc;
	}

	/**
	 * Inserts a page after another page (at the end when {@code after} is null).
	 */
	public void addPageNodeAfter(PDPage page, PDPage after) {
		if (after == null) {
			// With no page to follow, the page is appended to the root of the page tree.
			getPageTree().addNode(page);
		} else {
			// The page goes into the parent node of after, not into the root.
			after.getParent().addNodeAfter(page, after);
		}
	}

	/**
	 * Closes the document.
	 */
	public void close() throws IOException {
		doc.close();
	}

	/**
	 * The COS document.
	 */
	public COSDocument cosGetDoc() {
		return doc;
	}

	/**
	 * The catalog's /URI dictionary (base URI for URI actions), or null.
	 */
	public COSDictionary cosGetURI() {
		// Null when /URI is absent or is not a dictionary.
		return getCatalog().cosGetField(COSCatalog.DK_URI).asDictionary();
	}

	/**
	 * The access permissions.
	 */
	public IAccessPermissions getAccessPermissions() {
		return doc.getAccessPermissions();
	}

	/**
	 * The interactive form, or null.
	 */
	public PDAcroForm getAcroForm() {
		return (PDAcroForm) PDAcroForm.META.createFromCos(getCatalog().cosGetField(COSCatalog.DK_AcroForm));
	}

	/**
	 * A transient attribute.
	 */
	@Override
	public Object getAttribute(Object key) {
		return doc.getAttribute(key);
	}

	public String getAuthor() {
		return getInfoString(COSInfoDict.DK_Author);
	}

	/**
	 * The catalog.
	 */
	public COSCatalog getCatalog() {
		return doc.getCatalog();
	}

	/**
	 * The portable collection, or null.
	 */
	public PDCollection getCollection() {
		return (PDCollection) PDCollection.META.createFromCos(getCatalog().cosGetField(COSCatalog.DK_Collection));
	}

	public CDSDate getCreationDate() {
		return getInfoDate(COSInfoDict.DK_CreationDate);
	}

	/**
	 * The creation date as stored, or null.
	 */
	public String getCreationDateString() {
		return getInfoString(COSInfoDict.DK_CreationDate);
	}

	public String getCreator() {
		return getInfoString(COSInfoDict.DK_Creator);
	}

	private CDSDate getInfoDate(COSName key) {
		COSInfoDict info = doc.getInfoDict();
		// Null when there is no information dictionary.
		return info == null ? null : CDSDate.createFromCOS(info.cosGetField(key));
	}

	private String getInfoString(COSName key) {
		COSInfoDict info = doc.getInfoDict();
		return info == null ? null : info.getString(key);
	}

	public String getKeywords() {
		return getInfoString(COSInfoDict.DK_Keywords);
	}

	/**
	 * Where the document was read from or is saved to.
	 */
	public ILocator getLocator() {
		return doc.getLocator();
	}

	public CDSDate getModDate() {
		return getInfoDate(COSInfoDict.DK_ModDate);
	}

	/**
	 * The modification date as stored, or null.
	 */
	public String getModDateString() {
		return getInfoString(COSInfoDict.DK_ModDate);
	}

	/**
	 * The name of the document.
	 */
	public String getName() {
		return doc.getName();
	}

	/**
	 * The open action; an open destination is given as a go-to action. Null when none.
	 */
	public PDAction getOpenAction() {
		COSObject open = getCatalog().cosGetField(COSCatalog.DK_OpenAction);
		// An array here is a destination. It is wrapped in a new go-to action on each call, and
		// that action is not put into the catalog.
		if (open.asArray() != null) {
			PDActionGoTo action = (PDActionGoTo) PDActionGoTo.META.createNew();
			action.cosSetField(PDActionGoTo.DK_D, open);
			return action;
		}
		return (PDAction) PDAction.META.createFromCos(open);
	}

	/**
	 * The outline, or null.
	 */
	public PDOutline getOutline() {
		return (PDOutline) PDOutline.META.createFromCos(getCatalog().cosGetField(COSCatalog.DK_Outlines));
	}

	/**
	 * The root of the page tree.
	 */
	public PDPageTree getPageTree() {
		return (PDPageTree) PDPageTree.META.createFromCos(getCatalog().cosGetField(COSCatalog.DK_Pages));
	}

	public String getProducer() {
		return getInfoString(COSInfoDict.DK_Producer);
	}

	public String getSubject() {
		return getInfoString(COSInfoDict.DK_Subject);
	}

	public String getTitle() {
		return getInfoString(COSInfoDict.DK_Title);
	}

	/**
	 * Whether the document changed since it was read or written.
	 */
	public boolean isDirty() {
		return doc.isDirty();
	}

	public boolean isEncrypted() {
		return doc.isEncrypted();
	}

	/**
	 * Saves to the locator the document was read from (incremental update).
	 */
	public void save() throws IOException {
		doc.save();
	}

	/**
	 * Saves to a locator (incremental update when the document was read from a file).
	 */
	public void save(ILocator locator) throws IOException {
		doc.save(locator);
	}

	@Override
	public Object removeAttribute(Object key) {
		// Removing means setting null; the previous value is returned.
		return doc.setAttribute(key, null);
	}

	/**
	 * Sets a transient attribute; returns the previous value.
	 */
	@Override
	public Object setAttribute(Object key, Object value) {
		return doc.setAttribute(key, value);
	}

	public void setAuthor(String value) {
		setInfoString(COSInfoDict.DK_Author, value);
	}

	/**
	 * Marks the document dirty or clean.
	 */
	public void setDirty(boolean dirty) {
		doc.setDirty(dirty);
	}

	private void setInfoString(COSName key, String value) {
		COSInfoDict info = doc.getInfoDict();
		// With no information dictionary yet, an indirect one is created and put into the trailer
		// as /Info. It is then read back through getInfoDict, so later changes go into the
		// trailer's dictionary.
		if (info == null) {
			COSDictionary dict = COSDictionary.create();
			doc.makeIndirect(dict);
			doc.getTrailer().cosSetField(COSTrailer.DK_Info, dict);
			info = doc.getInfoDict();
		}
		// Null removes the key.
		info.cosSetField(key, value == null ? null : COSString.create(value));
		// Every change stamps /ModDate with the current time.
		info.setDate(COSInfoDict.DK_ModDate, Calendar.getInstance());
	}

	public void setKeywords(String value) {
		setInfoString(COSInfoDict.DK_Keywords, value);
	}

	/**
	 * Sets the open action (null removes it).
	 */
	public void setOpenAction(PDAction action) {
		getCatalog().cosSetField(COSCatalog.DK_OpenAction, action == null ? null : action.cosGetObject());
	}

	/**
	 * Sets the outline (null removes it).
	 */
	public void setOutline(PDOutline outline) {
		if (outline != null) {
			// The outline is made indirect before the catalog refers to it.
			doc.makeIndirect(outline.cosGetObject());
		}
		getCatalog().cosSetField(COSCatalog.DK_Outlines, outline == null ? null : outline.cosGetObject());
	}

	public void setSubject(String value) {
		setInfoString(COSInfoDict.DK_Subject, value);
	}

	public void setTitle(String value) {
		setInfoString(COSInfoDict.DK_Title, value);
	}

	@Override
	public String toString() {
		return "PDDocument " + getName(); //$NON-NLS-1$
	}
}
