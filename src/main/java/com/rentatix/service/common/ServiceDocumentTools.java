package com.rentatix.service.common;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for services working on documents: the documents a request carries in its arguments
 * are held (acquired) while the service works on them and given back (released) afterwards.
 */
public class ServiceDocumentTools {

	/**
	 * The request argument remembering what was acquired.
	 */
	public static final String ARG_ACQUIRED = ServiceDocumentTools.class.getName() + ".acquired"; //$NON-NLS-1$

	public static final String ARG_CONTENT = "content"; //$NON-NLS-1$

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public static final String ARG_FILENAME = "fileName"; //$NON-NLS-1$

	/**
	 * Acquires every document among the request's argument values; a request already acquired
	 * is left as it is. Without a "document", the request body ("content", named by "fileName")
	 * is read as the document first.
	 */
	public static void applyDocumentDeclarationAcquire(IServiceRequest request) throws ServiceException {
		IArgs args = request == null ? null : request.getArgs();
		// ARG_ACQUIRED marks a request already handled, so a second call does not acquire the
		// documents again.
		if (args == null || args.isDefined(ARG_ACQUIRED)) {
			return;
		}
		Object content = args.get(ARG_CONTENT);
		if (args.get(ARG_DOCUMENT) == null && content instanceof byte[]) {
			try {
				args.put(ARG_DOCUMENT, DocumentTools.createFromLocator(
						new ByteArrayLocator((byte[]) content, ArgTools.getString(args, ARG_FILENAME, ARG_CONTENT)), args));
			} catch (IOException e) {
				throw new ServiceException(e);
			}
		}
		List<Object[]> acquired = new ArrayList<Object[]>();
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			Object value = it.next().getValue();
			if (value instanceof IDocument) {
				IDocument document = (IDocument) value;
				// Each document is kept with the token its acquire returned, because release must
				// be given that token back.
				acquired.add(new Object[] { document, document.acquire() });
			}
		}
		// Stored even when the list is empty, so the request counts as acquired.
		args.put(ARG_ACQUIRED, acquired);
	}

	/**
	 * Releases what {@link #applyDocumentDeclarationAcquire(IServiceRequest)} acquired.
	 */
	@SuppressWarnings("unchecked")
	public static void applyDocumentDeclarationRelease(IServiceRequest request) {
		IArgs args = request == null ? null : request.getArgs();
		if (args == null) {
			return;
		}
		// Removed before releasing, so a second release call finds nothing and does nothing.
		Object acquired = args.remove(ARG_ACQUIRED);
		if (!(acquired instanceof List)) {
			return;
		}
		for (Object[] entry : (List<Object[]>) acquired) {
			((IDocument) entry[0]).release(entry[1]);
		}
	}

	private ServiceDocumentTools() {
	}
}
