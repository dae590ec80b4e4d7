package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The signature is written to a file beside the document (detached signature): the document's
 * name with the extension appended (or replacing the document's extension). Args:
 * <code>append</code> (add to an existing signature file), <code>overwrite</code> (replace an
 * existing one; else a new numbered name is taken), <code>replaceExtension</code>,
 * <code>locatorExtension</code>.
 */
public class AttachmentLocatorStrategy extends SignatureLocatorCreationStrategy {

	public static final String ARG_APPEND = "append"; //$NON-NLS-1$

	public static final String ARG_LOCATOREXTENSION = "locatorExtension"; //$NON-NLS-1$

	public static final String ARG_OVERWRITE = "overwrite"; //$NON-NLS-1$

	public static final String ARG_REPLACEEXTENSION = "replaceExtension"; //$NON-NLS-1$

	/**
	 * Only the three flags are read from the args; the extension stays "sig" unless setExtension
	 * is called.
	 */
	public static AttachmentLocatorStrategy create(IArgs args) {
		AttachmentLocatorStrategy strategy = new AttachmentLocatorStrategy();
		strategy.setAppend(isAppend(args));
		strategy.setOverwrite(isOverwrite(args));
		strategy.setReplaceExtension(isReplaceExtension(args));
		return strategy;
	}

	/**
	 * The extension of the signature file; <code>defaultExtension</code> when the arg is empty.
	 */
	public static String getLocatorExtension(IArgs args, String defaultExtension) {
		// For example, " .p7s " gives "p7s", and a blank arg gives defaultExtension.
		String extension = ArgTools.getString(args, ARG_LOCATOREXTENSION, null);
		if (extension == null || extension.trim().length() == 0) {
			return defaultExtension;
		}
		extension = extension.trim();
		return extension.startsWith(".") ? extension.substring(1) : extension; //$NON-NLS-1$
	}

	public static boolean isAppend(IArgs args) {
		return ArgTools.getBool(args, ARG_APPEND, false);
	}

	public static boolean isOverwrite(IArgs args) {
		// Overwrite defaults to true, so numbered names are only used when the caller turns it
		// off.
		return ArgTools.getBool(args, ARG_OVERWRITE, true);
	}

	public static boolean isReplaceExtension(IArgs args) {
		return ArgTools.getBool(args, ARG_REPLACEEXTENSION, false);
	}

	private boolean append;

	private String extension = "sig"; //$NON-NLS-1$

	private boolean overwrite = true;

	private boolean replaceExtension;

	@Override
	public ILocator createLocator(IDocument document, ILocator destination) throws IOException {
		if (destination != null) {
			// The destination the user asked for still goes through numbering, just like a derived
			// name.
			return uniqueIfNeeded(destination);
		}
		ILocator source = document.getLocator();
		// Without a parent there is no folder in which to create the sibling file.
		if (source == null || source.getParent() == null) {
			throw new IOException("document has no location beside which to save the signature"); //$NON-NLS-1$
		}
		return uniqueIfNeeded(source.getParent().getChild(deriveName(source.getLocalName())));
	}

	/**
	 * "doc.xml" gives "doc.xml.sig", or "doc.sig" when the extension is replaced.
	 */
	protected String deriveName(String name) {
		String base = name;
		if (replaceExtension) {
			int dot = name.lastIndexOf('.');
			// dot > 0 keeps names that only start with a dot whole: ".profile" gives
			// ".profile.sig".
			if (dot > 0) {
				base = name.substring(0, dot);
			}
		}
		return base + "." + extension; //$NON-NLS-1$
	}

	public String getExtension() {
		return extension;
	}

	public boolean isAppend() {
		return append;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public boolean isReplaceExtension() {
		return replaceExtension;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setReplaceExtension(boolean replaceExtension) {
		this.replaceExtension = replaceExtension;
	}

	/**
	 * An existing file is kept when neither appending nor overwriting: "a.sig" becomes "a(1).sig",
	 * "a(2).sig", ...
	 */
	protected ILocator uniqueIfNeeded(ILocator locator) {
		// Appending or overwriting both want the existing file, so only a new file without either
		// flag gets a numbered name.
		if (append || overwrite || !locator.exists() || locator.getParent() == null) {
			return locator;
		}
		String name = locator.getLocalName();
		int dot = name.lastIndexOf('.');
		// A name without a dot is numbered at the end: "sig" gives "sig(1)".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String suffix = dot > 0 ? name.substring(dot) : ""; //$NON-NLS-1$
		ILocator candidate = locator;
		// The candidate starts as the existing file, so the first name tried is "(1)", and the
		// loop ends at the first free name.
		for (int i = 1; candidate.exists(); i++) {
			candidate = locator.getParent().getChild(base + "(" + i + ")" + suffix); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return candidate;
	}
}
