package com.rentatix.security.method.xml.signing;

import de.obvara.security.method.xml.signing.ExclusiveCanonicalXMLTransformation;
import de.obvara.security.method.xml.signing.XMLSignatureTarget;
import de.obvara.security.method.xml.signing.XPath2Transformation;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates references for a non final (i.e. made for later signature extension)
 * signature. Digest values are calculated over the whole document excluding the
 * signature itself. This means this whole procedure can be repeated other
 * signatures.
 * 
 */
public class NonFinalSignatureReferencesFactory implements IFactory<IArgs> {

	final static public String ID = NonFinalSignatureReferencesFactory.class
			.getName();

	@Override
	public IArgs createInstance(IArgs args) throws ObjectCreationException {
		IArgs references = Args.create();
		// Same whole-document reference as the final variant, but every XML-DSig Signature element
		// is subtracted, so adding further signatures later leaves this digest valid.
		final XMLSignatureTarget target = new XMLSignatureTarget("#xpointer(/)");
		target.addTransformation(new XPath2Transformation("subtract",
				"//*[namespace-uri()='http://www.w3.org/2000/09/xmldsig#' and local-name()='Signature']"));
		// Exclusive canonicalization runs after the subtraction, making the digest independent of
		// namespace context.
		target.addTransformation(new ExclusiveCanonicalXMLTransformation());
		references.add(target);
		return references;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public Class<IArgs> getResultType() {
		return IArgs.class;
	}

}
