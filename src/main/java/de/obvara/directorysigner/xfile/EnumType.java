package de.obvara.directorysigner.xfile;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The kind of file system element a container declaration stands for: a file, a directory or
 * either of them.
 */
public class EnumType extends EnumItem {

	public static final EnumMeta<EnumType> META = getMeta(EnumType.class);

	/**
	 * These ids are the values of the "type" attribute in container files; parsing looks them up
	 * through META.
	 */
	public static final EnumType FILE = new EnumType("file"); //$NON-NLS-1$

	public static final EnumType DIR = new EnumType("dir"); //$NON-NLS-1$

	public static final EnumType ANY = new EnumType("any"); //$NON-NLS-1$

	protected EnumType(String id) {
		super(id);
	}

}
