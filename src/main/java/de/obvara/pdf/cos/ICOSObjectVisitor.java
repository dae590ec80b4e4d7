/*
 * Double dispatch over COS kinds: an object's accept calls the method for its own kind, as a
 * stream calls visitFromStream, and returns that method's result. A method may return any value or
 * throw COSVisitorException to stop the visit.
 */
package de.obvara.pdf.cos;

/**
 * Visits COS objects by their kind.
 */
public interface ICOSObjectVisitor {

	public Object visitFromArray(COSArray array) throws COSVisitorException;

	public Object visitFromBoolean(COSBoolean value) throws COSVisitorException;

	public Object visitFromDictionary(COSDictionary dictionary) throws COSVisitorException;

	public Object visitFromFixed(COSFixed value) throws COSVisitorException;

	public Object visitFromInteger(COSInteger value) throws COSVisitorException;

	public Object visitFromName(COSName value) throws COSVisitorException;

	public Object visitFromNull(COSNull value) throws COSVisitorException;

	/**
	 * Fallback for kinds without an own method.
	 */
	public Object visitFromObject(COSObject object) throws COSVisitorException;

	public Object visitFromStream(COSStream stream) throws COSVisitorException;

	public Object visitFromString(COSString value) throws COSVisitorException;
}
