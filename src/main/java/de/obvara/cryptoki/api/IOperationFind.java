package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Attribute;

/**
 * C_FindObjects*.
 */
public interface IOperationFind extends IOperation {

	/**
	 * Finishes the search; CommonCryptoki still calls end afterwards.
	 */
	public void findFinal() throws CryptokiException;

	/**
	 * Starts a search; findObjects then returns the objects matching the template.
	 */
	public void findInit(Attribute[] templates) throws CryptokiException;

	/**
	 * Fill <code>out</code> with the next objects found.
	 *
	 * @return the number of objects filled in.
	 */
	public int findObjects(IObject[] out) throws CryptokiException;

}
