package de.obvara.tools.functor;

import java.util.Iterator;

/**
 * An ordered list of argument bindings. A binding has a value and optionally a name; named bindings
 * are unique by name, unnamed (indexed) ones are reached by their position. Values may be nested
 * {@link IArgs}; {@link ArgTools} reads and writes dotted paths through them.
 */
public interface IArgs {

	/**
	 * One binding of an {@link IArgs}.
	 */
	public interface IBinding {

		/**
		 * @return the name or null for an unnamed binding
		 */
		public String getName();

		/**
		 * May be null or nested IArgs. ResultTools copies values over as they are, and
		 * DeclarationIO writes any other non-null value as its string form.
		 */
		public Object getValue();

		public void setValue(Object value);
	}

	/**
	 * Append an unnamed binding.
	 */
	public void add(Object value);

	/**
	 * @return an iterator over the {@link IBinding}s in their order
	 */
	public Iterator<IBinding> bindings();

	/**
	 * Remove all bindings.
	 */
	public void clear();

	/**
	 * @return a copy of the bindings (nested args are copied too)
	 */
	public IArgs copy();

	/**
	 * @return the value of the binding at position <code>index</code> (all bindings counted) or null
	 */
	public Object get(int index);

	/**
	 * @return the value of the named binding or null
	 */
	public Object get(String name);

	/**
	 * @return the value of the named binding, the default if it is undefined or null
	 */
	public Object get(String name, Object defaultValue);

	/**
	 * @return true if a binding with this name exists (its value may be null)
	 */
	public boolean isDefined(String name);

	/**
	 * @return the names of the named bindings in their order
	 */
	public java.util.List<String> names();

	/**
	 * Set the named binding (replacing the value of an existing one, appending otherwise).
	 * 
	 * @return the previous value or null
	 */
	public Object put(String name, Object value);

	/**
	 * Remove the named binding.
	 * 
	 * @return the removed value or null
	 */
	public Object remove(String name);

	/**
	 * Remove the named binding (the name becomes undefined).
	 */
	public void undefine(String name);

	/**
	 * @return the number of bindings
	 */
	public int size();

	/**
	 * @return the values of all bindings in their order
	 */
	public Object[] toArray();

}
