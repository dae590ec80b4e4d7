/*
 * Produces a references list with a single target, the whole document addressed as #xpointer(/)
 * with the enveloped signature transformation, so the digest covers everything except the
 * signature being added. The incoming args are ignored. Each call returns a new list.
 */
package com.rentatix.security.method.xml.signing;

import de.obvara.security.method.xml.signing.EnvelopedSignatureTransformation;
import de.obvara.security.method.xml.signing.XMLSignatureTarget;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates references for a typical final (i.e. not being extended later)
 * signature. Digest values are calculated over the whole document.
 * 
 */
public class FinalSignatureReferencesFactory implements IFactory<IArgs> {

	/**
	 * The id is the class name, so the factory can be named by its class.
	 */
	final static public String ID = FinalSignatureReferencesFactory.class
			.getName();

	@Override
	public IArgs createInstance(IArgs args) throws ObjectCreationException {
		IArgs references = Args.create();
		final XMLSignatureTarget target = new XMLSignatureTarget("#xpointer(/)");
		target.addTransformation(new EnvelopedSignatureTransformation());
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
