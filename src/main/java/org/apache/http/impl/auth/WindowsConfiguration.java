/*
 * Configures HTTP clients on Windows with an auth scheme registry for Basic, Digest, NTLM,
 * Negotiate and Kerberos. NTLM goes through the native-capable scheme provider, and credentials
 * come from CurrentUserCredentialsProvider wrapped as a CredentialCredentialsProvider. The two
 * configure methods apply the same settings to StandardHttpClientBuilder and to HttpClientBuilder
 * respectively. isSupported reports whether the running system is Windows.
 */
package org.apache.http.impl.auth;

import de.obvara.tools.http.httpcomponents.CredentialCredentialsProvider;
import de.obvara.tools.http.httpcomponents.IOSDependentConfiguration;
import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.system.SystemTools;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.config.Lookup;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.client.HttpClientBuilder;

public class WindowsConfiguration implements IOSDependentConfiguration {

	private AuthSchemeProvider ntlmProvider;

	private CurrentUserCredentialsProvider credentialsProvider;

	{
		// Created once per configuration and shared by every builder it configures, so the
		// native-failure flag and the failed-scope set apply across all of those clients.
		this.ntlmProvider = new NativeNTLMSchemeProvider();
		this.credentialsProvider = new CurrentUserCredentialsProvider();
	}

	public void configureClientBuilder(final StandardHttpClientBuilder builder) {
		// NTLM is registered with the shared provider rather than a new factory, so a native
		// engine failure seen by one client also switches later clients to the default scheme.
		builder.setAuthSchemeRegistry((Lookup) RegistryBuilder
				.<AuthSchemeProvider> create()
				.register("Basic", new BasicSchemeFactory())
				.register("Digest", new DigestSchemeFactory())
				.register("NTLM", ntlmProvider)
				.register("Negotiate", new SPNegoSchemeFactory())
				.register("Kerberos", new KerberosSchemeFactory())
				.build()).setCredentialsProvider(
				new CredentialCredentialsProvider(credentialsProvider));
	}

	public void configureHttpClient(final HttpClientBuilder builder) {
		builder.setDefaultAuthSchemeRegistry((Lookup) RegistryBuilder
				.<AuthSchemeProvider> create()
				.register("Basic", new BasicSchemeFactory())
				.register("Digest", new DigestSchemeFactory())
				.register("NTLM", ntlmProvider)
				.register("Negotiate", new SPNegoSchemeFactory())
				.register("Kerberos", new KerberosSchemeFactory())
				.build());
		// Each call wraps the same credentials provider in a new adapter, so failures recorded
		// through any client stay visible to the others.
		builder.setDefaultCredentialsProvider(new CredentialCredentialsProvider(
				credentialsProvider));
	}

	public boolean isSupported() {
		return SystemTools.isWindows();
	}

}
