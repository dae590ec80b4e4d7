// Stand-in for the sign-me SDK (de.bdr.signme) API v2 class ApiSession.
package de.bdr.signme.api.v2;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.ErrorInfo;
import de.bdr.signme.api.v2.gen.GetIdentity;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.IdentitySelector;
import de.bdr.signme.api.v2.gen.IdentityVerificationProcess;
import de.bdr.signme.api.v2.gen.ItemToBeProcessed;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.RegisterIdentity;
import de.bdr.signme.api.v2.gen.RegisterIdentityResponse;
import de.bdr.signme.api.v2.gen.RegistrationProcess;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.bdr.signme.api.v2.gen.Token;
import de.bdr.signme.api.v2.gen.TokenCapability;
import de.bdr.signme.api.v2.gen.VersionAndDate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An open application provider session at the sign-me service. Every call is a JSON POST of its
 * named arguments to {@code <endpoint>/<operation>} with the session token in the
 * {@value #HEADER_SESSION} header; a non-2xx answer carries an {@link ErrorInfo} and raises a
 * {@link SignMeException}.
 */
public class ApiSession {

	public static final String HEADER_SESSION = "X-SignMe-Session";

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final String endpoint;

	private String sessionToken;

	ApiSession(String endpoint, String sessionToken) {
		this.endpoint = endpoint;
		this.sessionToken = sessionToken;
	}

	static <T> T post(String endpoint, String operation, String token, Map<String, Object> args, Class<T> type)
			throws SignMeException {
		return post(endpoint, operation, token, args, MAPPER.getTypeFactory().constructType(type));
	}

	static <T> T post(String endpoint, String operation, String token, Map<String, Object> args, JavaType type)
			throws SignMeException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(endpoint + "/" + operation).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			if (token != null) {
				connection.setRequestProperty(HEADER_SESSION, token);
			}
			try (OutputStream os = connection.getOutputStream()) {
				MAPPER.writeValue(os, args);
			}
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				byte[] body = readAll(connection.getErrorStream());
				ErrorInfo errorInfo = null;
				if (body.length > 0) {
					try {
						errorInfo = MAPPER.readValue(body, ErrorInfo.class);
					} catch (IOException e) {
						// not a fault document: reported by status alone
					}
				}
				throw new SignMeException(operation + " failed with HTTP " + status, errorInfo);
			}
			byte[] body = readAll(connection.getInputStream());
			if (body.length == 0 || type.getRawClass() == Void.class) {
				return null;
			}
			return MAPPER.readValue(body, type);
		} catch (IOException e) {
			throw new SignMeException(operation + " failed (" + e.getMessage() + ")", null, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		if (is == null) {
			return new byte[0];
		}
		try (InputStream in = is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		}
	}

	private static Map<String, Object> args(Object... nameValues) {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			args.put((String) nameValues[i], nameValues[i + 1]);
		}
		return args;
	}

	private <T> T call(String operation, Class<T> type, Object... nameValues) throws SignMeException {
		return post(endpoint, operation, getSecurityHeader(), args(nameValues), type);
	}

	private <T> List<T> callList(String operation, Class<T> elementType, Object... nameValues)
			throws SignMeException {
		return post(endpoint, operation, getSecurityHeader(), args(nameValues),
				MAPPER.getTypeFactory().constructCollectionType(List.class, elementType));
	}

	/**
	 * The session token sent with every call.
	 *
	 * @throws IllegalStateException
	 *             after {@link #close()}
	 */
	public String getSecurityHeader() {
		synchronized (this) {
			if (sessionToken == null) {
				throw new IllegalStateException("session closed");
			}
			return sessionToken;
		}
	}

	/**
	 * Logs the session out at the service; the session cannot be used afterwards.
	 */
	public void close() throws SignMeException {
		call("closeSession", Void.class);
		synchronized (this) {
			sessionToken = null;
		}
	}

	public GetIdentityResponse getIdentity(GetIdentity payload) throws SignMeException {
		return call("getIdentity", GetIdentityResponse.class, "identitySelector", payload.getIdentitySelector());
	}

	public RegisterIdentityResponse registerIdentity(RegisterIdentity register) throws SignMeException {
		return call("registerIdentity", RegisterIdentityResponse.class, "person", register.getPerson(),
				"suppressConfirmationEmail", register.isSuppressConfirmationEmail());
	}

	public SignerStatus getSignerStatus(String signatureType, String username, String certificateId,
			String targetContext) throws SignMeException {
		return call("getSignerStatus", SignerStatus.class, "signatureType", signatureType, "username", username,
				"certificateId", certificateId, "targetContext", targetContext);
	}

	public List<Token> getTokensForIdentity(IdentitySelector identitySelector, List<TokenCapability> capabilities,
			String signatureType, boolean onlyUsable, String certificateId, String targetContext)
			throws SignMeException {
		return callList("getTokensForIdentity", Token.class, "identitySelector", identitySelector, "capabilities",
				capabilities, "signatureType", signatureType, "onlyUsable", onlyUsable, "certificateId",
				certificateId, "targetContext", targetContext);
	}

	public VersionAndDate getVersion() throws SignMeException {
		return call("getVersion", VersionAndDate.class);
	}

	/**
	 * The certificate with the id and, when asked, the certificates issuing it.
	 */
	public List<Certificate> getCertificate(String certificateId, boolean withChain) throws SignMeException {
		return callList("getCertificate", Certificate.class, "certificateId", certificateId, "withChain",
				withChain);
	}

	public RegistrationProcess createRegistrationProcess(RedirectURLs redirectURLs, Person person)
			throws SignMeException {
		return call("createRegistrationProcess", RegistrationProcess.class, "redirectURLs", redirectURLs, "person",
				person);
	}

	public IdentityVerificationProcess createIdentityVerificationProcess(String identityVerificationType,
			String username, RedirectURLs redirectURLs) throws SignMeException {
		return call("createIdentityVerificationProcess", IdentityVerificationProcess.class,
				"identityVerificationType", identityVerificationType, "username", username, "redirectURLs",
				redirectURLs);
	}

	public SignatureProcess createSignatureProcess(String signatureType, String targetContext,
			String signerEmailAddress, String certificateId, List<ItemToBeProcessed> items,
			RedirectURLs redirectURLs, boolean userConsent) throws SignMeException {
		return call("createSignatureProcess", SignatureProcess.class, "signatureType", signatureType,
				"targetContext", targetContext, "signerEmailAddress", signerEmailAddress, "certificateId",
				certificateId, "items", items, "redirectURLs", redirectURLs, "userConsent", userConsent);
	}

	public SignatureProcess getSignatureProcess(String signatureProcessId, boolean withContent,
			boolean withCertificates, boolean withHistory) throws SignMeException {
		return call("getSignatureProcess", SignatureProcess.class, "signatureProcessId", signatureProcessId,
				"withContent", withContent, "withCertificates", withCertificates, "withHistory", withHistory);
	}

	public void updateSignatureProcess(String signatureProcessId, List<ItemToBeProcessed> items)
			throws SignMeException {
		call("updateSignatureProcess", Void.class, "signatureProcessId", signatureProcessId, "items", items);
	}

	public void cancelSignatureProcess(String signatureProcessId) throws SignMeException {
		call("cancelSignatureProcess", Void.class, "signatureProcessId", signatureProcessId);
	}
}
