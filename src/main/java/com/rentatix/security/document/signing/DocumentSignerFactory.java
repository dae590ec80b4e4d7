package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs a document (arg <code>document</code>) with the signer that fits its type: PDF documents
 * get an embedded PDF signature, XML documents an enveloped XML signature, other documents a
 * detached XML signature; further registered {@link IDocumentSignerFactory}s are asked after
 * these. A document signer named by arg <code>documentSigner</code> (an instance spec) signs
 * instead.
 */
public class DocumentSignerFactory extends CommonDocumentProcessorFactory {

	public static final String ID = DocumentSignerFactory.class.getName();

	/**
	 * These are asked first, in this order; they are looked up by id, so a factory that is not
	 * registered is skipped.
	 */
	private static final String[] PREFERRED = { "com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory", //$NON-NLS-1$
			"com.rentatix.security.method.xml.signing.XMLDocumentInternalSignerFactory", //$NON-NLS-1$
			"com.rentatix.security.method.xml.signing.XMLDocumentExternalSignerFactory" }; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		InstanceSpec<?> spec = InstanceSpec.get(args, "documentSigner", Object.class, null); //$NON-NLS-1$
		// The check against this factory keeps a spec that names this factory from calling it
		// again in an endless loop.
		if (spec != null && spec.getFactory() != null && spec.getRealFactory() != this) {
			return (CommonProcessor) spec.getRealFactory().createInstance(args);
		}
		// The first factory whose instance is a CommonProcessor wins; any other result moves on to
		// the next factory.
		for (IDocumentSignerFactory factory : getSignerFactoriesFor(document)) {
			{
				Object signer = ((IFactory<?>) factory).createInstance(args);
				if (signer instanceof CommonProcessor) {
					return (CommonProcessor) signer;
				}
			}
		}
		// Reached when no registered factory supports the type, or none gave a processor.
		throw new ObjectCreationException("no signer for documents of type " + document.getType().getId()); //$NON-NLS-1$
	}

	@Override
	public Class getResultType() {
		return IDocumentSigner.class;
	}

	/**
	 * The registered signer factories supporting <code>document</code>, in the order they are
	 * asked.
	 */
	public List<IDocumentSignerFactory> getSignerFactoriesFor(IDocument document) {
		List<IDocumentSignerFactory> result = new ArrayList<IDocumentSignerFactory>();
		for (IDocumentSignerFactory factory : getSignerFactories()) {
			if (factory.supports(document.getType())) {
				result.add(factory);
			}
		}
		return result;
	}

	/**
	 * The signer factories in the order they are asked.
	 */
	protected List<IDocumentSignerFactory> getSignerFactories() {
		List<IDocumentSignerFactory> result = new ArrayList<IDocumentSignerFactory>();
		for (String id : PREFERRED) {
			IFactory<?> factory = Outlet.get().lookupFactory(id);
			// contains keeps a factory from being added twice, since preferred factories also turn
			// up in the full lookup.
			if (factory instanceof IDocumentSignerFactory && !result.contains(factory)) {
				result.add((IDocumentSignerFactory) factory);
			}
		}
		IFactory[] all = Outlet.get().lookupFactories(IDocumentSigner.class);
		if (all != null) {
			for (IFactory<?> factory : all) {
				// This factory is left out so that it is never asked to sign through itself.
				if (factory != this && factory instanceof IDocumentSignerFactory && !result.contains(factory)) {
					result.add((IDocumentSignerFactory) factory);
				}
			}
		}
		return result;
	}
}
