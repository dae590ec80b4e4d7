package de.obvara.tools.facade;

/**
 * A view of an object made for scripts; {@link #getImpl()} is the object itself.
 */
public interface IFacade {

	/**
	 * The object this facade stands for; FacadeTools.getImpl unwraps facades through it.
	 */
	public Object getImpl();

}
