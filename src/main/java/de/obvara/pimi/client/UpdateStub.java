/*
 * Client for the remote update service over JAX-RS with Jackson JSON mapping. Every call builds a
 * new Client aimed at the server string plus "/pimi/v1" and appends a service path. getUpdates
 * posts the local artifact list to "updates" and reads back a list of UpdateArtifact; getArtifacts
 * fetches "artifacts" with a GET. Both wrap any exception in PimiRemoteException. The test methods
 * query paths under "test/" and pass exceptions through unwrapped. The server must be set before a
 * call, since the no-argument constructor leaves it null.
 */
package de.obvara.pimi.client;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import de.obvara.pimi.model.Artifact;
import de.obvara.pimi.model.IUpdateService;
import de.obvara.pimi.model.PimiException;
import de.obvara.pimi.model.PimiRemoteException;
import de.obvara.pimi.model.UpdateArtifact;

import java.util.List;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * An interface to the remote PIMI service using http/jaxrs.
 * 
 */
public class UpdateStub implements IUpdateService {

	public static final String SERVICE_UPDATES = "updates";

	public static final String SERVICE_ARTIFACTS = "artifacts";

	public static final String PIMI_V1 = "/pimi/v1";

	private String server;

	public UpdateStub() {
		super();
	}

	public UpdateStub(String server) {
		super();
		this.server = server;
	}

	/**
	 * Get all artifacts known to the remote source.
	 */
	@Override
	public List<UpdateArtifact> getArtifacts() throws PimiException {
		try {
			Client client = ClientBuilder.newClient()
					.register(new JacksonJaxbJsonProvider());
			// For a server value S the request goes to S/pimi/v1/artifacts; S should therefore not
			// end in a slash.
			WebTarget updates = client.target(getServer() + PIMI_V1);
			WebTarget callGetArtifacts = updates.path(SERVICE_ARTIFACTS);
			Response response = callGetArtifacts.request().get();
			// The body is read as a list whatever the HTTP status; a body that cannot be mapped
			// throws, and the catch wraps it.
			return response
					.readEntity(new GenericType<List<UpdateArtifact>>() {
					});
		} catch (Exception e) {
			throw new PimiRemoteException(e);
		}
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Request all available updates.
	 */
	@Override
	public List<UpdateArtifact> getUpdates(List<Artifact> artifacts)
			throws PimiException {
		try {
			// limit connection and receive time while checking for updates
			Client client = ClientBuilder.newBuilder()
					.sslContext(SSLContext.getDefault()).build()
					.property("http.connection.timeout", 5000)
					.property("http.receive.timeout", 1000)
					.register(new JacksonJaxbJsonProvider());
			WebTarget updates = client.target(getServer() + PIMI_V1);
			WebTarget callGetUpdate = updates.path(SERVICE_UPDATES);
			// Sends the artifact list as a JSON array; an empty list still makes a request.
			Response response = callGetUpdate.request()
					.post(Entity.entity(artifacts,
							MediaType.APPLICATION_JSON));
			List<UpdateArtifact> list = response
					.readEntity(new GenericType<List<UpdateArtifact>>() {
					});
			return list;
		} catch (Exception e) {
			// Catching Exception covers connection, timeout and mapping errors alike, so callers
			// see one wrapped type.
			throw new PimiRemoteException(e);
		}
	}

	/**
	 * @param server
	 *            the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Fetches a single UpdateArtifact from test/artifact with a plain client.
	 */
	public UpdateArtifact testArtifact() {
		Client client = ClientBuilder.newClient()
				.register(new JacksonJaxbJsonProvider());
		WebTarget updates = client.target(getServer() + PIMI_V1);
		WebTarget callTestArtifact = updates.path("test/artifact");
		Response response = callTestArtifact.request().get();
		UpdateArtifact updateArtifact = response
				.readEntity(UpdateArtifact.class);
		return updateArtifact;
	}

	public List<UpdateArtifact> testArtifacts() {
		Client client = ClientBuilder.newClient()
				.register(new JacksonJaxbJsonProvider());
		WebTarget updates = client.target(getServer() + PIMI_V1);
		WebTarget callTestArtifact = updates.path("test/artifacts");
		Response response = callTestArtifact.request().get();
		List<UpdateArtifact> updateArtifact = response
				.readEntity(new GenericType<List<UpdateArtifact>>() {
				});
		return updateArtifact;
	}

	public String testPing() {
		Client client = ClientBuilder.newClient()
				.register(new JacksonJaxbJsonProvider());
		WebTarget updates = client.target(getServer() + PIMI_V1);
		WebTarget callTestArtifact = updates.path("test/ping");
		Response response = callTestArtifact.request().get();
		// Returns the ping body as plain text, unparsed.
		String r = response.readEntity(String.class);
		return r;
	}
}
