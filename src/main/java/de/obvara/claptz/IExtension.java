package de.obvara.claptz;

import de.obvara.tools.infoset.IElement;

/**
 * An extension: the <code>&lt;extension point="..."&gt;</code> element of an instrument
 * descriptor; its child elements are the contributions a handler of the point installs.
 */
public interface IExtension {

	/**
	 * The <code>extension</code> element itself.
	 */
	public IElement getElement();

	/**
	 * The optional id of the extension, or null.
	 */
	public String getId();

	/**
	 * The id of the extension point this extension contributes to.
	 */
	public String getPoint();

	/**
	 * The instrument that declares this extension; it is the context objects declared in the
	 * extension are created in.
	 */
	public IInstrument getProvider();

}
