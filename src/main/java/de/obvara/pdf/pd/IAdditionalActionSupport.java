package de.obvara.pdf.pd;

/**
 * An object that has additional actions (/AA).
 */
public interface IAdditionalActionSupport {

	/**
	 * The additional actions, or null.
	 */
	public PDAdditionalActions getAdditionalActions();

	/**
	 * Sets the additional actions (null removes them).
	 */
	public void setAdditionalActions(PDAdditionalActions actions);
}
