package de.obvara.tools.cli;

/**
 * The state of a command line run: named data shared between option processors and a stack of
 * objects (e.g. the documents opened so far).
 */
public interface ICLIProcessor {

	/**
	 * Clears only the named data. The stack keeps its objects across main options.
	 */
	public void clearData();

	public Object getData(String key);

	public boolean isEmpty();

	public Object peek();

	public Object pop();

	public void push(Object object);

	public void setData(String key, Object value);
}
