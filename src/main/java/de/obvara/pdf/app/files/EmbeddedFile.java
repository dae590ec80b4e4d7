package de.obvara.pdf.app.files;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDFileSpecification;

/**
 * A file embedded in a document: its name in the embedded files tree and its file
 * specification.
 */
public class EmbeddedFile {

	private final EmbeddedFiles files;

	private String name;

	private final COSObject fileSpecification;

	EmbeddedFile(EmbeddedFiles files, String name, COSObject fileSpecification) {
		this.files = files;
		this.name = name;
		this.fileSpecification = fileSpecification;
	}

	/**
	 * Remove the file from the document.
	 */
	public void delete() {
		// Removes by name, so it removes whatever entry carries this name now.
		files.remove(name);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when both name the same entry of the same document, whatever their file
		// specification objects; hashCode uses the name alone to match.
		return obj instanceof EmbeddedFile && ((EmbeddedFile) obj).name.equals(name)
				&& ((EmbeddedFile) obj).files.getDoc() == files.getDoc();
	}

	/**
	 * The content of the file (null when not embedded).
	 */
	public byte[] getBytes() {
		PDFileSpecification spec = getFileSpecification();
		// /UF is preferred; /F is the fallback.
		PDEmbeddedFile file = spec.getEmbeddedFile(PDFileSpecification.DK_UF);
		if (file == null) {
			file = spec.getEmbeddedFile(PDFileSpecification.DK_F);
		}
		return file == null ? null : file.getBytes();
	}

	public String getDescription() {
		return getFileSpecification().getDescription();
	}

	public PDFileSpecification getFileSpecification() {
		return (PDFileSpecification) PDFileSpecification.META.createFromCos(fileSpecification);
	}

	/**
	 * The name in the embedded files tree.
	 */
	public COSString getName() {
		return COSString.create(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Rename the file (its key in the tree and the file names of its specification).
	 */
	public void setName(COSString newName) {
		String value = newName.stringValue();
		// The tree is renamed before the field changes, because rename looks the entry up by its
		// old name.
		files.rename(name, value);
		name = value;
		PDFileSpecification spec = getFileSpecification();
		if (spec != null) {
			spec.setFile(value);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
