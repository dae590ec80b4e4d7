/*
 * Calls the Gears service over JAX-RS with JSON bodies, returning the decoded reply or throwing on
 * a non-2xx status. One JAX-RS client is built on first use from the optional SSL context and
 * hostname verifier, and that client is then reused. Changes to those settings therefore take
 * effect only through initialize().
 */
package de.obvara.security.device.gears.device;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.http.common.HttpHeader;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class GearsClient {

  /**
   * Default base URL; call() appends /api/v1 and then the resource path to it.
   */
  private String url = "http://localhost:8080/cloudsuite-gears/core";

  private boolean logProtocol;

  private SSLContext sslContext;

  private HostnameVerifier hostnameVerifier;

  private Client client;

  public GearsClient() {
  }

  public <T> T call(String resource, UserPasswordCredential credential,
      Object request, Class<T> resultClass)
      throws GeneralSecurityException, IOException {

    // Example: resource "meta/version" with the default URL targets
    // .../cloudsuite-gears/core/api/v1/meta/version.
    WebTarget target =
        getClient().target(getUrl()).path("/api/v1").path(resource);

    Invocation.Builder builder = target.request();
    if (credential != null) {
      // build the basic authorization header
      builder.header("authorization", HttpHeader.encodeBasicAuth(credential));
    }

    Response response;
    // A null request means a GET; any other object is posted as JSON, serialized by the Jackson
    // provider registered in createClient.
    if (request == null) {
      response = builder.get();
    } else {
      response = builder.post(Entity.entity(request, MediaType.APPLICATION_JSON));
    }

    // Any 2xx status decodes the body into resultClass; 3xx, 4xx and 5xx replies all end in the
    // IOException below, which names the status, the URI and the reason phrase.
    if (response.getStatusInfo().getFamily()
        .equals(Response.Status.Family.SUCCESSFUL)) {
      return response.readEntity(resultClass);
    }

    throw new IOException("error " + response.getStatus()
        + " calling service '" + target.getUri() + "', "
        + response.getStatusInfo().getReasonPhrase());
  }

  protected Client createClient() {
    ClientBuilder builder = ClientBuilder.newBuilder();
    if (getSslContext() != null) {
      builder.sslContext(getSslContext());
    }
    if (getHostnameVerifier() != null) {
      builder.hostnameVerifier(getHostnameVerifier());
    }
    // Registering the Jackson provider is what lets call() write JSON requests and read JSON
    // replies.
    return builder.build().register(new JacksonJaxbJsonProvider());
  }

  protected Client getClient() {
    // Lazy creation with caching, so later setSslContext or setHostnameVerifier calls have no
    // effect until initialize() builds a new client.
    if (client == null) {
      client = createClient();
    }
    return client;
  }

  public HostnameVerifier getHostnameVerifier() {
    return hostnameVerifier;
  }

  public SSLContext getSslContext() {
    return sslContext;
  }

  public String getUrl() {
    return url;
  }

  /**
   * To be called to force an initialisation of the client.
   */
  public void initialize() {
    client = createClient();
  }

  public boolean isLogProtocol() {
    return logProtocol;
  }

  public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    this.hostnameVerifier = hostnameVerifier;
  }

  public void setLogProtocol(boolean logProtocol) {
    this.logProtocol = logProtocol;
  }

  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  public void setUrl(String url) {
    this.url = url;
  }

}
