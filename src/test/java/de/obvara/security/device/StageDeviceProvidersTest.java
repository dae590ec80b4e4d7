/*
 * Launches the stage headless in a temporary directory with one extra definition and a terminal
 * list property, then checks what the running stage offers: the registered device provider
 * classes, the card terminals, the digest signer factories of the signing environment and the card
 * signer's behaviour. A wrong PIN must fail in the cause chain with AuthenticationFailed both when
 * the signer is created directly and when the PDF document signer creates it; the right PIN gets
 * through to a licence refusal on signing. The finally block shuts the stage down and clears the
 * property so neither reaches later tests.
 */
package de.obvara.security.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;

import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.device.thales.device.DispatchThalesDeviceProvider;
import de.obvara.security.device.thales.device.ThalesDeviceProvider;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.stage.security.device.pkcs11.signature.PKCS11DigestSignerFactory;
import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.stage.security.device.thales.signature.ThalesDigestSignerFactory;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stage launched headless offers the smartcard, PKCS#11 and keystore devices, and with
 * "thales" defined the Thales HSM; the card system holds the readers named by its setting (one
 * that cannot be created is left out). The signing wizard's list offers the devices' digest signer
 * factories; the card's signer is refused with a wrong PIN (also when a PDF signer creates it) and
 * reaches the signing licence's refusal with the right one.
 */
class StageDeviceProvidersTest {

	@Test
	void stageOffersDevicesAndConfiguredReader(@TempDir Path dir) throws Exception {
		// Two class names: the first cannot be created and is left out, so only the second
		// terminal shows up in the reader list below.
		System.setProperty(CardSystem.PROP_TERMINALS, "no.such.Terminal, standin.card.StandinCardTerminal");
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		builder.ppDefine("thales");
		// Asserted before the try, so a failed launch never reaches the shutdown in finally.
		assertEquals(0, builder.launch());
		try {
			List<Class<?>> offered = new ArrayList<>();
			for (IDeviceProvider provider : DeviceProviderRegistry.get().getDeviceProviders()) {
				offered.add(provider.getClass());
			}
			// Provider classes, not instances, are compared; the message lists all offered classes
			// if one is missing.
			for (Class<?> type : new Class<?>[] { DispatchSmartcardDeviceProvider.class, PKCS11DeviceProvider.class,
					KeystoreDeviceProvider.class, ThalesDeviceProvider.class, DispatchThalesDeviceProvider.class }) {
				assertTrue(offered.contains(type), type + " not offered: " + offered);
			}
			// The smartcard provider must list at least one device, which here comes from the
			// configured terminal.
			assertNotNull(DeviceProviderRegistry.get().lookupDeviceProvider("smartcard").listDevices(null).next());
			List<String> readers = new ArrayList<>();
			for (ICardTerminal terminal : CardSystem.get().getCardTerminals()) {
				readers.add(terminal.getName());
			}
			// Exactly one reader name: the terminal that could not be created adds no entry.
			assertEquals(List.of("Stand-in reader"), readers);
			List<String> factories = new ArrayList<>();
			for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
				factories.add(factory.getId());
			}
			// containsAll tolerates further factories; only these three must be present.
			assertTrue(factories.containsAll(List.of(SmartcardDigestSignerFactory.ID, PKCS11DigestSignerFactory.ID,
					ThalesDigestSignerFactory.ID)), String.valueOf(factories));
			// The wrong PIN already fails while the signer is being created, so the assertion
			// wraps cardSigner itself, not a sign call.
			ObjectCreationException wrong = assertThrows(ObjectCreationException.class, () -> cardSigner("654321"));
			assertNotNull(ExceptionTools.getFromChain(wrong, AuthenticationFailed.class), String.valueOf(wrong));
			Path pdf = dir.resolve("plain.pdf");
			try (PDDocument plain = new PDDocument()) {
				plain.addPage(new PDPage());
				plain.save(pdf.toFile());
			}
			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(pdf.toString()));
			// The digest signer is passed as a spec, not an instance, so the PDF signer creates it
			// inside perform and the wrong PIN fails there, wrapped in a FunctorException.
			Args args = Args.createNamed("document", document, "digestSigner", InstanceSpec.createFromFactory(ISigner.class,
					SmartcardDigestSignerFactory.ID, Args.createNamed("passwordProvider",
							new ConstantPasswordProvider(Secret.hide("654321".toCharArray())))));
			FunctorException refusedPin = assertThrows(FunctorException.class,
					() -> FunctorTools.perform(PDFDocumentSignerFactory.ID, args));
			assertNotNull(ExceptionTools.getFromChain(refusedPin, AuthenticationFailed.class), String.valueOf(refusedPin));
			document.release(null);
			// With the right PIN creation succeeds, so the refusal below can only come from
			// signing.
			ISigner signer = cardSigner("123456");
			// The bytes' content does not matter: the call must be refused with a LicenseException
			// in the cause chain.
			Exception refused = assertThrows(Exception.class, () -> signer.sign(new byte[51]));
			assertNotNull(ExceptionTools.getFromChain(refused, LicenseException.class), String.valueOf(refused));
		} finally {
			builder.shutdown();
			// Cleared only after shutdown, so the stage keeps the setting for as long as it runs.
			System.clearProperty(CardSystem.PROP_TERMINALS);
		}
	}

	/**
	 * Creates the card signer through its factory id with a constant password provider; as the
	 * wrong-PIN case shows, creation already checks the PIN.
	 */
	private static ISigner cardSigner(String pin) throws ObjectCreationException {
		return SignerTools.getSigner(InstanceSpec.createFromFactory(ISigner.class, SmartcardDigestSignerFactory.ID,
				Args.createNamed("passwordProvider", new ConstantPasswordProvider(Secret.hide(pin.toCharArray())))));
	}
}
