/*
 * Base for filters that combine two operands. It holds op1 and op2, builds them from the first two
 * "filter" child elements in configure, and writes them back as "filter" children in serialize in
 * the same order, so configured and serialized elements share one layout. Subclasses supply
 * accept. isX509NonRepudiation is true when any non-null operand reports it.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * Abstract implementation for predicate operations.
 * 
 */
public abstract class X509CertificateFilterPredicate extends
		CommonX509CertificateFilter implements IElementSerializable,
		IElementConfigurable {

	private IX509CertificateFilter op1;

	private IX509CertificateFilter op2;

	protected X509CertificateFilterPredicate(IFactory factory) {
		super(factory);
	}

	/**
	 * Operands passed in directly come with no factory, so serialize then records the concrete
	 * subclass name.
	 */
	protected X509CertificateFilterPredicate(IX509CertificateFilter filter1,
			IX509CertificateFilter filter2) {
		this((IFactory) null);
		this.op1 = filter1;
		this.op2 = filter2;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			// Only the first two "filter" children are read and any further ones are ignored. With
			// fewer children, the missing operands keep their previous values, which are null for
			// a new instance.
			Iterator<IElement> it = element.elementIterator("filter"); //$NON-NLS-1$
			if (it.hasNext()) {
				// ElementTools.createObject builds the operand from the child element as an
				// IX509CertificateFilter. If creating op2 fails, op1 has already been replaced
				// before the ConfigurationException is thrown.
				setOp1((IX509CertificateFilter) ElementTools.createObject(it
						.next(), IX509CertificateFilter.class, null, Args
						.create()));
			}
			if (it.hasNext()) {
				setOp2((IX509CertificateFilter) ElementTools.createObject(it
						.next(), IX509CertificateFilter.class, null, Args
						.create()));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	public IX509CertificateFilter getOp1() {
		return op1;
	}

	public IX509CertificateFilter getOp2() {
		return op2;
	}

	@Override
	public boolean isX509NonRepudiation() {
		if (getOp1() != null && getOp1().isX509NonRepudiation()) {
			return true;
		}
		if (getOp2() != null && getOp2().isX509NonRepudiation()) {
			return true;
		}
		return false;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// A factory id takes precedence over the class name, matching
		// X509CertificateFilterLiteral.
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId()); //$NON-NLS-1$
		} else {
			element.setAttributeValue("class", getClass().getName()); //$NON-NLS-1$
		}
		IX509CertificateFilter op1 = getOp1();
		if (op1 != null) {
			// The child is created before the operand's type is checked. For an operand that is
			// neither IElementSerializable nor backed by a factory that is an
			// IElementSerializationHandler, nothing is written into it.
			IElement opElement = element.newElement("filter"); //$NON-NLS-1$
			if (op1 instanceof IElementSerializable) {
				((IElementSerializable) op1).serialize(opElement);
			} else if (op1 instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) op1).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(op1,
							opElement);
				}
			}
		}
		IX509CertificateFilter op2 = getOp2();
		if (op2 != null) {
			// Writing op2 after op1 matches the order in which configure reads the children back,
			// so each operand keeps its position.
			IElement opElement = element.newElement("filter"); //$NON-NLS-1$
			if (op2 instanceof IElementSerializable) {
				((IElementSerializable) op2).serialize(opElement);
			} else if (op2 instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) op2).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(op2,
							opElement);
				}
			}
		}
	}

	public void setOp1(IX509CertificateFilter filter1) {
		this.op1 = filter1;
	}

	public void setOp2(IX509CertificateFilter filter2) {
		this.op2 = filter2;
	}
}
