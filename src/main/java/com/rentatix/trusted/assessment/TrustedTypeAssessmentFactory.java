package com.rentatix.trusted.assessment;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.annotation.PostConstruct;

/**
 * The trusted assessment of one document type, the object model method
 * "&lt;document type id&gt;.{@value TrustedDocumentAssessment#METHOD_ASSESSTRUSTED}" a document
 * invokes for {@link TrustedAssessment}. Declared as a bean with that id and the class of the
 * type's assessment functor in the property <code>functor</code>; installing it registers it.
 */
public class TrustedTypeAssessmentFactory extends CommonInstantiatingFactory<IFunctor> {

	private String functor;

	@Override
	protected IFunctor basicCreateInstance(IArgs args) throws ObjectCreationException {
		try {
			// The class is loaded and initialized through this factory's class loader and needs a
			// public no-argument constructor; each call builds a new functor. A missing class, a
			// missing constructor, or a class that is not an IFunctor all become an
			// ObjectCreationException.
			return (IFunctor) Class.forName(functor, true, getClass().getClassLoader()).getConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ObjectCreationException(e);
		}
	}

	@Override
	public Class<IFunctor> getResultType() {
		return IFunctor.class;
	}

	/**
	 * Registration runs after the container has set the functor property.
	 */
	@PostConstruct
	public void install() {
		Outlet.get().registerFactory(this);
	}

	public void setFunctor(String functor) {
		this.functor = functor;
	}
}
