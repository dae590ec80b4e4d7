package de.obvara.ais;

import java.text.MessageFormat;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.ObjectFactory;
import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;

/**
 * A Builder to be subclassed for eventual complex request types. This generic parent class already provides some
 * convenient helper methods shared across the subclasses builders.
 * 
 * 
 * @param <T>
 *            Type of basic request.
 * @param <I>
 *            Recursive bound type.
 */
public abstract class BaseRequestBuilder<T extends RequestBaseType, I extends BaseRequestBuilder<T, I>> {

	/**
	 * This member caches the format for the claimed identity element.
	 */
	private static MessageFormat FormatClaimedIdentity = new MessageFormat("{0}:{1}");

	/**
	 * The base request. Lower-level request data classes are always sub classing this underlying class.
	 */
	protected T baseRequest;

	/**
	 * The factory to be used to create core elements.
	 */
	protected final ObjectFactory coreObjectFactory = new ObjectFactory();

	/**
	 * The factory to be used to create SAML elements.
	 */
	protected final oasis.names.tc.saml._1_0.assertion.ObjectFactory samlObjectFactory = new oasis.names.tc.saml._1_0.assertion.ObjectFactory();

	/**
	 * Subclasses that use this constructor must set baseRequest before calling any with method.
	 */
	protected BaseRequestBuilder() {
		// default constructor
	}

	/**
	 * The builder changes the given request in place and does not copy it.
	 */
	protected BaseRequestBuilder(T baseRequest) {
		this.baseRequest = baseRequest;
	}

	/**
	 * The base request bean build so far.
	 * 
	 * @return The underlying request bean build so far.
	 */
	public T getBaseRequest() {
		return baseRequest;
	}

	/**
	 * Grab the potential field of optional inputs from the underlying bean.
	 * 
	 * <p>
	 * If no optional inputs field is available, a new instance will be created and registered with the underlying bean.
	 * <p>
	 * The optional input field always gets returned and a reference can safely be used further on during bean
	 * construction.
	 * 
	 * @return An instance allocated in the request bean.
	 */
	protected AnyType getOptionalInputs() {
		// Creates the optional inputs on first use, so callers can always add to the returned
		// list.
		AnyType optionalInputs = baseRequest.getOptionalInputs();
		if (optionalInputs == null) {
			optionalInputs = coreObjectFactory.createAnyType();
			baseRequest.setOptionalInputs(optionalInputs);
		}
		return optionalInputs;
	}

	/**
	 * Convenience method to add an additional profiles element to the request.
	 * 
	 * @param profile
	 *            The additional profile value.
	 * @return The instance of the request builder.
	 */
	public I withAdditionalProfile(String profile) {
		getOptionalInputs().getAny().add(coreObjectFactory.createAdditionalProfile(profile));
		return (I) this;
	}

	/**
	 * Convenience method to add a claimed identity name identifier to the request.
	 * 
	 * @param identifier
	 *            The claimed identifier string.
	 * @return The instance of the request builder.
	 */
	public I withClaimedIdentity(String identifier) {
		ClaimedIdentity identity = coreObjectFactory.createClaimedIdentity();
		identity.setName(samlObjectFactory.createNameIdentifierType());
		identity.getName().setValue(identifier);
		getOptionalInputs().getAny().add(identity);
		return (I) this;
	}

	/**
	 * Convenience method to add a claimed identity name identifier to the request.
	 * 
	 * @param name
	 *            The claimed name.
	 * @param scope
	 *            The scope of the name.
	 * @return The instance of the request builder.
	 */
	public I withClaimedIdentity(String name, String scope) {
		String theName;
		// A null scope uses the name alone. Otherwise the format gives "name:scope", for example
		// "alice" and "acme" become "alice:acme".
		if (scope == null) {
			theName = name;
		} else {
			// The MessageFormat is a shared static and is not thread-safe, so concurrent builders
			// can race here.
			theName = FormatClaimedIdentity.format(new Object[] { name, scope });
		}
		return withClaimedIdentity(theName);
	}

	/**
	 * Sets the AIS profile in use.
	 * 
	 * @param profile
	 *            The AIS profile.
	 * @return The instance of the request builder.
	 */
	public I withProfile(String profile) {
		baseRequest.setProfile(profile);
		return (I) this;
	}

	/**
	 * Convenience method to update profile with Dorvovex standard value.
	 *
	 * @return The instance of the request builder.
	 */
	public I withDorvovexProfile() {
		return withProfile("http://ais.dorvovex.ch/1.1");
	}

}
