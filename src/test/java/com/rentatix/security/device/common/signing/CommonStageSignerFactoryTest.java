/*
 * Launches a headless stage and writes a "url" value into the main preferences under
 * factories/<factory ID>/args. It then creates a signer through the factory looked up by that same
 * ID, with empty args. The device's HTTP remote must carry exactly the stored url, so the
 * preferences have to be written before createInstance.
 */
package com.rentatix.security.device.common.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7Device;
import de.obvara.stage.security.device.remotepkcs7.app.RemotePkcs7DigestSignerFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.preferences.PreferencesFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A remote digest signer created through its declared factory takes the args stored in
 * the factory's preferences (here the remote PKCS#7 signer's "url").
 */
class CommonStageSignerFactoryTest {

	@Test
	void storedArgsApplyToNewSigner(@TempDir Path dir) throws Exception {
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		try {
			PreferencesFactory.get().getMain().node("factories").node(RemotePkcs7DigestSignerFactory.ID).node("args")
					.put("url", "http://127.0.0.1:18299/pkcs7");
			// With empty args the url can only come from the stored preferences; the casts to
			// ISigner and to RemotePkcs7Device hold only for what this factory returns.
			ISigner signer = (ISigner) Outlet.get().lookupFactory(RemotePkcs7DigestSignerFactory.ID)
					.createInstance(Args.create());
			assertEquals("http://127.0.0.1:18299/pkcs7",
					((RemotePkcs7Device) signer.getDevice()).getHttpRemote().getUrl().toString());
		} finally {
			stage.shutdown();
		}
	}
}
