/*
 * Reads and rewrites the name tree of embedded files under the catalog's /Names. Each change (add,
 * remove, rename) takes the current entries from getEntries, edits that list and hands it to
 * write. write sorts the entries by key and stores them as one /Names array on the tree root.
 * EmbeddedFile objects call back into remove and rename, and compare documents through getDoc.
 */
package de.obvara.pdf.app.files;

import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cds.CDSTreeEntry;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The files embedded in a document (the /EmbeddedFiles name tree of the catalog's /Names).
 * Changes rewrite the tree as one sorted leaf.
 */
public class EmbeddedFiles {

	public static final COSName DK_EmbeddedFiles = COSName.constant("EmbeddedFiles"); //$NON-NLS-1$

	/**
	 * The embedded files of <code>doc</code>.
	 */
	public static EmbeddedFiles get(PDDocument doc) {
		return new EmbeddedFiles(doc);
	}

	private final PDDocument doc;

	protected EmbeddedFiles(PDDocument doc) {
		this.doc = doc;
	}

	/**
	 * Add a file specification under <code>name</code> (replacing one of the same name).
	 */
	public EmbeddedFile add(String name, COSObject fileSpecification) {
		List<CDSTreeEntry> entries = getEntries();
		// Dropping any entry with the same key first keeps keys unique, so adding "a.txt" twice
		// leaves one entry holding the newer specification.
		entries.removeIf(e -> name.equals(e.getKey()));
		entries.add(new CDSTreeEntry(name, fileSpecification));
		write(entries);
		return new EmbeddedFile(this, name, fileSpecification);
	}

	/**
	 * With create false this only looks; with create true it adds an empty /Names dictionary to
	 * the catalog and an empty /EmbeddedFiles dictionary under it where they are missing. Null
	 * when the document has no catalog.
	 */
	protected COSDictionary getTree(boolean create) {
		COSCatalog catalog = doc.getCatalog();
		if (catalog == null) {
			return null;
		}
		COSDictionary names = catalog.cosGetNames();
		if (names == null) {
			if (!create) {
				return null;
			}
			names = COSDictionary.create();
			catalog.cosSetField(COSCatalog.DK_Names, names);
		}
		COSDictionary tree = names.get(DK_EmbeddedFiles).asDictionary();
		if (tree == null && create) {
			tree = COSDictionary.create();
			names.put(DK_EmbeddedFiles, tree);
		}
		return tree;
	}

	public PDDocument getDoc() {
		return doc;
	}

	protected List<CDSTreeEntry> getEntries() {
		// getTree(false) keeps reading from adding entries to the document; when no tree node
		// results, callers get an empty list they may still edit and pass to write.
		CDSNameTreeNode tree = CDSNameTreeNode.createFromCos(getTree(false));
		return tree == null ? new ArrayList<>() : tree.getEntries();
	}

	/**
	 * The embedded files, in the order of their names.
	 */
	public List<EmbeddedFile> getFiles() {
		List<EmbeddedFile> result = new ArrayList<>();
		for (CDSTreeEntry entry : getEntries()) {
			// Entries whose value is no dictionary are skipped, so they are never offered as
			// files.
			if (entry.getValue() != null && entry.getValue().asDictionary() != null) {
				result.add(new EmbeddedFile(this, String.valueOf(entry.getKey()), entry.getValue()));
			}
		}
		return result;
	}

	void remove(String name) {
		List<CDSTreeEntry> entries = getEntries();
		entries.removeIf(e -> name.equals(e.getKey()));
		write(entries);
	}

	void rename(String oldName, String newName) {
		List<CDSTreeEntry> entries = getEntries();
		List<CDSTreeEntry> result = new ArrayList<>();
		for (CDSTreeEntry entry : entries) {
			// The position of each entry is kept here, but write sorts the list again anyway.
			result.add(oldName.equals(entry.getKey()) ? new CDSTreeEntry(newName, entry.getValue()) : entry);
		}
		write(result);
	}

	protected void write(List<CDSTreeEntry> entries) {
		COSDictionary tree = getTree(true);
		// Keys are compared by their string form, so keys "b.pdf" and "a.txt" are written as
		// ("a.txt", spec, "b.pdf", spec), key and value alternating in the array.
		entries.sort(Comparator.comparing(e -> String.valueOf(e.getKey())));
		COSArray names = COSArray.create();
		for (CDSTreeEntry entry : entries) {
			names.add(COSString.create(String.valueOf(entry.getKey())));
			names.add(entry.getValue());
		}
		// Removing /Kids and /Limits leaves the root as a single leaf holding every entry; former
		// child nodes are no longer reachable from it.
		tree.remove(CDSNameTreeNode.DK_Kids);
		tree.remove(CDSNameTreeNode.DK_Limits);
		tree.put(CDSNameTreeNode.DK_Names, names);
	}
}
