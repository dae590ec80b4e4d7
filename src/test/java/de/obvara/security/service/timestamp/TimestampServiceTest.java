/*
 * Runs the timestamp service from start to finish over HTTP. The headless CommonStage is launched
 * first, then a local AisServer on a free port, and the AIS preferences are pointed at its URL and
 * a customer name. A ULSServiceContainer is then configured with an HTTP listener and the
 * timestamp service, whose declaration names the AIS timestamp device factory. Raw bytes are
 * posted to /timestamp, and the reply is parsed as an RFC 3161 token. Its imprint must equal the
 * SHA-256 digest of those bytes, and it must validate against the signer certificate it carries.
 * Teardown runs in reverse order, with the stage shut down last.
 */
package de.obvara.security.service.timestamp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ais.AisServer;

/**
 * In the headless stage, the timestamp service made by its declared factory (processor: the timestamp creator)
 * answers data posted to an HTTP service container with the RFC 3161 token of the AIS
 * timestamp device over the data's digest.
 */
class TimestampServiceTest {

	@Test
	void answersPostedDataWithToken(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// A launch result of 0 means the stage came up; nothing below would have a stage to run in
		// otherwise.
		assertEquals(0, builder.launch());
		// Port 0 lets the system choose a free port, and getUrl reports the address the server
		// actually bound.
		AisServer ais = AisServer.start(0);
		// Both preferences are written before the container is configured and started, so they are
		// already set when the service is made.
		PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("serviceAddress",
				ais.getUrl());
		PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("customerName", "test");
		int port;
		// A throwaway socket on port 0 yields a free port number. It is closed at once so the HTTP
		// listener can bind that same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ULSServiceContainer container = new ULSServiceContainer();
		try {
			// The listener takes the chosen port. The service's id "timestamp" becomes the URL
			// path, and the nested arg passes the device factory name to the timestamp service.
			container.configure(ElementTools.parseElement("<container id=\"ts\">"
					+ "<listener class=\"de.obvara.uls.http.HttpListener\" port=\"" + port + "\"/>"
					+ "<service id=\"timestamp\" factory=\"" + TimestampServiceFactory.class.getName() + "\">"
					+ "<declarations><arg name=\"timestampServiceName\"><arg name=\"factory\" value=\"aisTimestampDeviceFactory\"/></arg>"
					+ "</declarations></service></container>"));
			container.start();
			byte[] data = "data to timestamp".getBytes(StandardCharsets.UTF_8);
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/timestamp")
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data);
			}
			// Any status other than 200 fails here, before the body is read.
			assertEquals(200, connection.getResponseCode());
			byte[] reply;
			try (InputStream in = connection.getInputStream()) {
				reply = in.readAllBytes();
			}
			// The body is DER CMS signed data, and TimeStampToken rejects content that is not a
			// timestamp token.
			TimeStampToken token = new TimeStampToken(new CMSSignedData(reply));
			// The posted bytes are compared against their SHA-256 digest, so the service must hash
			// with SHA-256 before asking the device.
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data),
					token.getTimeStampInfo().getMessageImprintDigest());
			// Looks up the certificate matching the signer id. next() throws if the token carries
			// no such certificate.
			X509CertificateHolder tsa = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID())
					.iterator().next();
			// validate throws if the signature does not verify with that certificate.
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
			assertTrue(tsa.getSubject().toString().contains("Stand-in AIS TSA"), tsa.getSubject().toString());
		} finally {
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
			ais.stop();
			builder.shutdown();
		}
	}
}
