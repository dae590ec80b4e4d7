/*
 * Signs an XML document in place: the signature is added to the document's own DOM, and the
 * document is saved to the destination locator supplied by the same-document strategy. Signature
 * targets come from the references argument, which can be a factory producing them, a nameless
 * list or a named map. When no references are given, a single enveloped whole-document target is
 * used. The builder comes from the factory set through setXmlSignerFactory.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.SameDocumentLocatorStrategy;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.xml.signing.EnvelopedSignatureTransformation;
import de.obvara.security.method.xml.signing.ISignatureTarget;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.TransformationFactory;
import de.obvara.security.method.xml.signing.XMLSignatureTarget;
import de.obvara.security.method.xml.signing.XMLSignerException;
import de.obvara.security.method.xml.signing.XMLSignerTools;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class XMLDocumentInternalSigner extends AbstractXMLDocumentSigner {

	final private static ILogger Log = PACKAGE.Log;

	private final TransformationFactory transformationFactory = new TransformationFactory();

	public XMLDocumentInternalSigner(IFactory<?> factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected ISignatureContainer basicSign() throws Exception {

		// resolve the output file name
		ILocator locator = createDestinationLocator();

		IArgs args = getArgs().copy();
		args.put("signer", getDigestSigner());
		// Unlike the external signer, relative URIs resolve against the destination file rather
		// than against the source file.
		args.put("baseUri", new File(locator.getFullName()).toURI().toString());
		args.put("digester", getDigester());
		args.put("timestampDevice", getTimestampDevice());
		args.put("attributeCertificates", getAttributeCertificates());

		IXMLSignatureContainerBuilder xmlSigner;
		try {
			xmlSigner = getXmlSignerFactory().createInstance(args);
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}

		// The source DOM itself is signed, so after a successful sign the in-memory document
		// already contains the signature.
		Document document = (Document) getDocument().getImpl();

		List<ISignatureTarget> targets = createSignatureTargets();
		// Targets are added in the order of the references.
		targets.stream().forEach((t) -> xmlSigner.addSignatureTarget(t));
		checkSignedDocumentConsistency();
		XMLSignatureContainer signature = null;
		try {
			signature = xmlSigner.sign(document);
		} catch (XMLSignerException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}

		// The locator is set on the signature before saveDocument writes the signed DOM to the
		// same place.
		signature.setLocator(locator);
		saveDocument(locator);
		return signature;
	}

	/**
	 * Builds the same target as FinalSignatureReferencesFactory: the whole document with the
	 * signature being created excluded by the enveloped transformation.
	 */
	private ISignatureTarget createDefaultTarget() {
		final XMLSignatureTarget target = new XMLSignatureTarget("#xpointer(/)");
		target.addTransformation(new EnvelopedSignatureTransformation());
		return target;
	}
	
	/**
	 * An empty references container yields exactly one default target. Otherwise each entry
	 * becomes one target in order: an ISignatureTarget is used as it is, and any other entry is
	 * converted to args and built by XMLSignerTools. One failing entry aborts the whole signing
	 * with DocumentSignerException. For example, two map entries yield two targets.
	 */
	private List<ISignatureTarget> createSignatureTargets() throws DocumentSignerException {		
		List<ISignatureTarget> result = new ArrayList<>();
		IArgs references = getReferences();

		if (references.size() == 0) {
			result.add(createDefaultTarget());
		} else {
			for (int i = 0; i < references.size(); i++) {
				Object object = references.get(i);
				ISignatureTarget target = null;
				if (object instanceof ISignatureTarget) {
					target = (ISignatureTarget) object;
				} else {
					IArgs refArgs = ArgTools.toArgs(references.get(i));
					try {
						target = XMLSignerTools.createSignatureTarget(refArgs);
					} catch (ObjectCreationException e) {
							throw new DocumentSignerException(e.getLocalizedMessage(), e);
					}
				}
				result.add(target);
			}
		}
		return result;
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		return new SameDocumentLocatorStrategy();
	}

	/**
	 * Accepted specs in args 1. A single ref arg map Extract only from
	 * argument@ref map with no name 2. Multiple ref arg map Use all arguments
	 * in list context 3. A factory spec
	 * Create a factory instance that generates some object array of
	 * signature targets
	 * 
	 * @return A list context based container that contains all signature target
	 *         objects
	 */
	private IArgs getReferences() {
		// A factory spec wins. If its creation fails, the error is only logged and the plain
		// argument lookup below is used instead.
		InstanceSpec spec = InstanceSpec.get(getArgs(),
				AbstractXMLDocumentSigner.ARG_REFERENCES, IArgs.class, null);
		if (spec != null && spec.getFactory() != null) {
			// a factory was set. Prefer this solution...
			try {
				return (IArgs) spec.createInstance();
			} catch (ObjectCreationException e) {
				Log.warn(e.getMessage(), e);
			}
		}
		// maybe there are more references that don't have names -> list
		// context
		IArgs refContainer = ArgTools.getArgs(getArgs(),
				AbstractXMLDocumentSigner.ARG_REFERENCES, Args.create());
		// A container without names already is the list of references.
		if (refContainer.names().isEmpty()) {
			return refContainer;
		}
		// the whole container wasn't nameless. Only the first level can be
		// taken...
		return Args.createIndexed(refContainer);
	}

}
