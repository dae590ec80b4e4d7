package de.obvara.pdf.crypt;

/**
 * The access permissions of a document (PDF user access permissions, /P of the encryption
 * dictionary). An unencrypted document permits everything.
 */
public interface IAccessPermissions {

	public boolean mayAssemble();

	/**
	 * mayCopy is the right to extract content, wider than mayExtract.
	 */
	public boolean mayCopy();

	public boolean mayExtract();

	public boolean mayFillForm();

	public boolean mayModify();

	public boolean mayModifyAnnotation();

	public boolean mayPrint();

	public boolean mayPrintHighQuality();
}
