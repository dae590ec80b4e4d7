/*
 * Embeds a file from a locator into the PDF model behind a document and registers it in the
 * catalog's embedded files name tree under a name not taken yet. basicRun reads the file fully,
 * builds the embedded file stream and file specification, hands them to addToNameTree, optionally
 * appends them to the catalog's /AF array, then marks the document dirty and changed and returns
 * the name used as its result. determineMimeType and getRelationship turn arguments into the
 * stream subtype and the /AFRelationship value.
 */
package com.rentatix.instrument.attachments;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

/**
 * Attaches a file to a PDF document: the file at "locator" becomes an embedded file named like
 * it, with "description", "mimeType" (guessed from the name when missing) and "relationship"
 * (the /AFRelationship); with "associate" = "document" it is also an associated file of the
 * document (the catalog's /AF).
 */
public class AttachmentCreator extends CommonDocumentProcessor {

	public static final String ARG_ASSOCIATE = "associate"; //$NON-NLS-1$

	public static final String ARG_DESCRIPTION = "description"; //$NON-NLS-1$

	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	public static final String ARG_MIMETYPE = "mimeType"; //$NON-NLS-1$

	public static final String ARG_RELATIONSHIP = "relationship"; //$NON-NLS-1$

	public static final String DEFAULT_MIMETYPE = "application/octet-stream"; //$NON-NLS-1$

	/**
	 * The mime type of the resource after its name.
	 */
	public static String determineMimeType(ILocator locator) {
		String name = locator == null ? null : locator.getTypedName();
		String mimeType = name == null ? null : URLConnection.guessContentTypeFromName(name);
		// When the JDK's table gives nothing, the lower-cased ending is checked, so a name like
		// REPORT.PDF still maps to application/pdf; a null locator or name gives
		// application/octet-stream.
		if (mimeType == null && name != null) {
			String lower = name.toLowerCase(java.util.Locale.ROOT);
			if (lower.endsWith(".pdf")) { //$NON-NLS-1$
				mimeType = "application/pdf"; //$NON-NLS-1$
			} else if (lower.endsWith(".xml")) { //$NON-NLS-1$
				mimeType = "text/xml"; //$NON-NLS-1$
			}
		}
		return mimeType == null ? DEFAULT_MIMETYPE : mimeType;
	}

	/**
	 * The relationship in the args (an {@link EnumRelationship}, a name or its id), or null.
	 */
	public static COSName getRelationship(IArgs args) {
		Object value = args == null ? null : args.get(ARG_RELATIONSHIP);
		// A COSName is used as is, an enum item by its id and a non-empty string as the name
		// itself; anything else, including an empty string, means no relationship.
		if (value instanceof COSName) {
			return (COSName) value;
		}
		if (value instanceof EnumItem) {
			return COSName.create(((EnumItem) value).getId());
		}
		if (value instanceof String && !((String) value).isEmpty()) {
			return COSName.create((String) value);
		}
		return null;
	}

	public AttachmentCreator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Adds the file specification to the document's embedded files under a name not used yet.
	 */
	protected String addToNameTree(PDDocumentCatalog catalog, String name, PDComplexFileSpecification spec)
			throws IOException {
		PDDocumentNameDictionary names = catalog.getNames();
		// Creates the /Names dictionary and its embedded files tree when the catalog has none yet.
		if (names == null) {
			names = new PDDocumentNameDictionary(catalog);
			catalog.setNames(names);
		}
		PDEmbeddedFilesNameTreeNode tree = names.getEmbeddedFiles();
		if (tree == null) {
			tree = new PDEmbeddedFilesNameTreeNode();
			names.setEmbeddedFiles(tree);
		}
		Map<String, PDComplexFileSpecification> existing = new HashMap<String, PDComplexFileSpecification>();
		collectNames(tree, existing);
		// Appends a counter until the name is free: with a.pdf and a.pdf (2) present, the key
		// becomes a.pdf (3).
		String key = name;
		for (int i = 2; existing.containsKey(key); i++) {
			key = name + " (" + i + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A name tree root holds either /Kids or /Names, so when the root has kids the entry goes
		// into a new leaf appended to them.
		if (tree.getKids() != null && !tree.getKids().isEmpty()) {
			PDEmbeddedFilesNameTreeNode kid = new PDEmbeddedFilesNameTreeNode();
			Map<String, PDComplexFileSpecification> single = new HashMap<String, PDComplexFileSpecification>();
			single.put(key, spec);
			kid.setNames(single);
			List<PDNameTreeNode<PDComplexFileSpecification>> kids = new ArrayList<PDNameTreeNode<PDComplexFileSpecification>>(tree.getKids());
			kids.add(kid);
			tree.setKids(kids);
		} else {
			// Otherwise the root's own names are copied into a new map, extended and set back.
			Map<String, PDComplexFileSpecification> own = tree.getNames() == null
					? new HashMap<String, PDComplexFileSpecification>()
					: new HashMap<String, PDComplexFileSpecification>(tree.getNames());
			own.put(key, spec);
			tree.setNames(own);
		}
		names.setEmbeddedFiles(tree);
		return key;
	}

	@Override
	protected void basicRun() throws Exception {
		ILocator locator = ArgTools.getLocator(getArgs(), ARG_LOCATOR, null, null);
		if (locator == null) {
			throw new IOException("no file to attach"); //$NON-NLS-1$
		}
		IDocument document = getDocument();
		// The document's implementation must be the PDF model; the file goes into the PDFBox
		// document beneath it.
		PDDocument pdDoc = (PDDocument) document.getImpl();
		org.apache.pdfbox.pdmodel.PDDocument pdfbox = pdDoc.cosGetDoc().cosGetPDFBox();
		byte[] bytes = readAll(locator);
		String name = locator.getTypedName();
		String mimeType = ArgTools.getString(getArgs(), ARG_MIMETYPE, null);
		// An empty mimeType argument counts as missing.
		if (mimeType == null || mimeType.isEmpty()) {
			mimeType = determineMimeType(locator);
		}
		PDEmbeddedFile embedded = new PDEmbeddedFile(pdfbox, new ByteArrayInputStream(bytes));
		embedded.setSubtype(mimeType);
		embedded.setSize(bytes.length);
		// One timestamp serves as both creation and modification date.
		Calendar now = new GregorianCalendar();
		embedded.setCreationDate(now);
		embedded.setModDate(now);
		PDComplexFileSpecification spec = new PDComplexFileSpecification();
		// The name goes into both /F and /UF, and the stream under both keys of /EF.
		spec.setFile(name);
		spec.setFileUnicode(name);
		spec.setEmbeddedFile(embedded);
		spec.setEmbeddedFileUnicode(embedded);
		String description = ArgTools.getString(getArgs(), ARG_DESCRIPTION, null);
		if (description != null && !description.isEmpty()) {
			spec.setFileDescription(description);
		}
		COSName relationship = getRelationship(getArgs());
		if (relationship != null) {
			spec.getCOSObject().setName("AFRelationship", relationship.stringValue()); //$NON-NLS-1$
		}
		PDDocumentCatalog catalog = pdfbox.getDocumentCatalog();
		String key = addToNameTree(catalog, name, spec);
		// Only the exact value document adds the specification to the catalog's /AF array, which
		// is created on first use.
		if ("document".equals(ArgTools.getString(getArgs(), ARG_ASSOCIATE, null))) { //$NON-NLS-1$
			COSDictionary catalogDict = catalog.getCOSObject();
			COSArray af = catalogDict.getCOSArray(org.apache.pdfbox.cos.COSName.getPDFName("AF")); //$NON-NLS-1$
			if (af == null) {
				af = new COSArray();
				catalogDict.setItem("AF", af); //$NON-NLS-1$
			}
			af.add(spec);
		}
		// The dirty flag makes PDFDocument.isChanged report the change; a CommonDocument is also
		// marked changed and its listeners told that everything changed.
		pdDoc.setDirty(true);
		if (document instanceof CommonDocument) {
			((CommonDocument<?>) document).setChanged(true);
			((CommonDocument<?>) document).triggerChangedAll();
		}
		// The result is the key actually used, which may carry a counter.
		setResult(key);
		ok();
	}

	/**
	 * Gathers names from the node and every descendant; addToNameTree uses only the keys.
	 */
	private void collectNames(PDNameTreeNode<PDComplexFileSpecification> node, Map<String, PDComplexFileSpecification> result)
			throws IOException {
		if (node.getNames() != null) {
			result.putAll(node.getNames());
		}
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
				collectNames(kid, result);
			}
		}
	}

	/**
	 * Reads the whole resource into memory and closes the stream afterwards, also on failure.
	 */
	protected byte[] readAll(ILocator locator) throws IOException {
		InputStream in = locator.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
