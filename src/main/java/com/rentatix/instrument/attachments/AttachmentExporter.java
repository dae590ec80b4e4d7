package com.rentatix.instrument.attachments;

import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes attachments ("attachments": embedded files or their file specifications) out: a single
 * attachment to the file at "locator", several into the folder at "locator" under their names.
 */
public class AttachmentExporter extends CommonProcessor {

	public AttachmentExporter(IFactory factory) {
		super(factory);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void basicRun() throws Exception {
		List attachments = ArgTools.getList(getArgs(), "attachments", Collections.emptyList()); //$NON-NLS-1$
		ILocator locator = ArgTools.getLocator(getArgs(), "locator", null, null); //$NON-NLS-1$
		if (locator == null) {
			throw new IOException("no export location"); //$NON-NLS-1$
		}
		List<ILocator> written = new ArrayList<ILocator>();
		Set<String> usedNames = new HashSet<String>();
		// The locator is taken as the file itself only for exactly one attachment and a locator
		// that is not a directory; otherwise attachments become children of it.
		boolean single = attachments.size() == 1 && !locator.isDirectory();
		for (Object attachment : attachments) {
			// Items that are not EmbeddedFile are assumed to be PDFileSpecification.
			PDFileSpecification spec = attachment instanceof EmbeddedFile
					? ((EmbeddedFile) attachment).getFileSpecification()
					: (PDFileSpecification) attachment;
			byte[] bytes = EmbeddedFileTools.getBytes(spec);
			// Attachments without content are skipped, take no name and are left out of the
			// result.
			if (bytes == null) {
				continue;
			}
			ILocator target = single ? locator : locator.getChild(uniqueName(EmbeddedFileTools.getFileName(spec), usedNames));
			OutputStream out = target.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			written.add(target);
		}
		setResult(written);
		ok();
	}

	/**
	 * The name, numbered before its extension (" (2)", ...) while an attachment written before has it.
	 */
	private static String uniqueName(String name, Set<String> used) {
		// With "a.pdf" already used this yields "a (2).pdf"; dot > 0 keeps ".profile" whole,
		// giving ".profile (2)"; add both tests and reserves the name.
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : ""; //$NON-NLS-1$
		String candidate = name;
		for (int i = 2; !used.add(candidate); i++) {
			candidate = base + " (" + i + ")" + ext; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return candidate;
	}
}
