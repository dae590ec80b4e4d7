/*
 * Starts the headless container and writes one self-signed certificate as PEM and one as DER into
 * a folder. It then runs the monitor service from its factory with an include pattern for PEM
 * files. The first call, without a threshold argument, must report only the PEM certificate. A
 * second call with threshold 0 must report none. The container is shut down in finally even when
 * an assertion fails.
 */
package de.obvara.security.service.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.service.common.ServiceConfig;
import de.obvara.service.common.ServiceRequest;
import de.obvara.service.common.ServiceResponse;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the headless stage, the monitor certificates service made by its declared factory
 * runs its declared processor, the folder based certificate monitor, with the service's filter
 * and threshold: it reports the certificates of the folder's included files that expire within
 * the threshold.
 */
class MonitorCertificatesServiceTest {

	@Test
	void reportsExpiringCertificates(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			Path folder = Files.createDirectories(dir.resolve("certs"));
			X509Certificate included = TestKeys.selfSigned("CN=Included", TestKeys.rsa());
			Files.writeString(folder.resolve("included.pem"), "-----BEGIN CERTIFICATE-----\n"
					+ Base64.getMimeEncoder().encodeToString(included.getEncoded()) + "\n-----END CERTIFICATE-----\n");
			// The DER file holds a valid certificate too, so its absence from the result comes
			// from the include pattern alone.
			Files.write(folder.resolve("excluded.der"), TestKeys.selfSigned("CN=Excluded", TestKeys.rsa()).getEncoded());
			MonitorCertificatesService service = (MonitorCertificatesService) Outlet.get()
					.lookupFactory(MonitorCertificatesServiceFactory.class.getName()).createInstance(Args.create());
			// The include filter is set on the created service object before init and invoke.
			service.setIncludes("*.pem");
			service.init(new ServiceConfig("monitor", Args.create()));

			ServiceResponse response = new ServiceResponse();
			service.invoke(new ServiceRequest(null, Args.createNamed("folder", folder.toString())), response);
			List<?> expiring = (List<?>) response.getValue();
			// Without a threshold argument the service's default applies, and it must be wide
			// enough to include the freshly made certificate.
			assertEquals(1, expiring.size(), String.valueOf(expiring));
			assertTrue(CertificateTools.getSubjectLabel((IX509Certificate) expiring.get(0)).contains("Included"));

			// The threshold is given as the string "0", under which no certificate is reported.
			// The same response object is reused, so its value is replaced.
			service.invoke(new ServiceRequest(null, Args.createNamed("folder", folder.toString(), "threshold", "0")),
					response);
			assertEquals(0, ((List<?>) response.getValue()).size());
		} finally {
			builder.shutdown();
		}
	}
}
