package de.obvara.ais;

import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.ObjectFactory;
import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

public class PendingRequestBuilder extends BaseRequestBuilder<PendingRequest, PendingRequestBuilder> {

	/**
	 * The factory to be used to build asynchronous processing elements.
	 */
	private final ObjectFactory asyncObjectFactory = new ObjectFactory();

	/**
	 * A factory to be used to build consistency elements.
	 */
	private final ExtraObjectFactory extraObjectFactory = new ExtraObjectFactory();

	/**
	 * Instantiation contains already initializing the base request.
	 */
	public PendingRequestBuilder() {
		// Every instance starts from a fresh, empty PendingRequest.
		this.baseRequest = asyncObjectFactory.createPendingRequest();
	}

	/**
	 * Adding a response id to this request. The response id is the primary identifier of this service making the
	 * service call matching a previous response.
	 * 
	 * @param responseID
	 *            The response id;
	 * @return The instance of the request builder.
	 */
	public PendingRequestBuilder withResponseID(String responseID) {
		// Adds the ResponseID to the optional inputs. That element is how the server links this
		// poll to the earlier pending sign reply.
		getOptionalInputs().getAny().add(extraObjectFactory.createResponseID(responseID));
		return this;
	}

}
