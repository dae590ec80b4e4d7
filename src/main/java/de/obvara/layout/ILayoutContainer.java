package de.obvara.layout;

/**
 * A container of laid out elements (e.g. the images placed on a page), in the order added.
 */
public interface ILayoutContainer {

	/**
	 * Elements of any type are accepted and kept in call order.
	 */
	public void add(Object element);

	/**
	 * The elements, in the order added.
	 */
	public Object[] children();

	public int size();

}
