package com.rentatix.tools.deprecated;

import java.util.List;

/**
 * A set of file extension groups, each with a description, as offered in file dialogs.
 */
public interface IFileExtensionSet {

	/**
	 * Adds one extension group. FileExtensionSet ignores null.
	 */
	public void addExtension(FileExtension extension);

	/**
	 * The extension groups in the order they were added.
	 */
	public List<FileExtension> getFileExtensions();

	/**
	 * All extensions of all groups (without the leading dot).
	 */
	public List<String> getFileExtensionStrings();

}
