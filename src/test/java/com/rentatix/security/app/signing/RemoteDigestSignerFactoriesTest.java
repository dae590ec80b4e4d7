/*
 * Launches the stage headless in a temporary directory and collects the ids of all digest signer
 * factories that the signature environment offers. It checks that six remote signer ids are among
 * them. For five of those ids it looks up the wizard factory by target id and checks that the
 * wizard's target factory has the same id. The remote PKCS#7 factory is only checked for being
 * offered. The container is shut down in finally.
 */
package com.rentatix.security.app.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.security.device.signme.processor.SignMeDigestSignerFactory;
import de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory;
import de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory;
import de.obvara.stage.security.device.multisign.MultisignDigestSignerFactory;
import de.obvara.stage.security.device.remotepkcs7.app.RemotePkcs7DigestSignerFactory;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The started stage offers the remote signers' digest signer factories for signing, and
 * the wizard of each one that has a wizard targets it.
 */
class RemoteDigestSignerFactoriesTest {

	@Test
	void stageOffersRemoteDigestSigners(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			List<String> offered = new ArrayList<>();
			for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
				// The ids are collected first, so a failed assertion can list every offered id in
				// its message.
				offered.add(factory.getId());
			}
			for (String id : new String[] { GearsDigestSignerFactory.ID, SignMeDigestSignerFactory.ID,
					MultisignDigestSignerFactory.ID, RemotePkcs7DigestSignerFactory.ID, AisStaticDigestSignerFactory.ID,
					AisOnDemandDigestSignerFactory.ID }) {
				// Only presence is checked; other factories may be offered as well.
				assertTrue(offered.contains(id), id + " not offered: " + offered);
			}
			for (String id : new String[] { GearsDigestSignerFactory.ID, SignMeDigestSignerFactory.ID,
					MultisignDigestSignerFactory.ID, AisStaticDigestSignerFactory.ID, AisOnDemandDigestSignerFactory.ID }) {
				IWizardFactory wizard = WizardTools.lookupWizardFactoryForTargetFactory(id);
				assertNotNull(wizard, "no wizard for " + id);
				// The lookup goes by id, and this check confirms that the wizard found targets
				// that same factory.
				assertEquals(id, wizard.getTargetFactory().getId());
			}
		} finally {
			builder.shutdown();
		}
	}
}
