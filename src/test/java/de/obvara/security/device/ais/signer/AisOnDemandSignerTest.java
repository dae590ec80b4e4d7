/*
 * Runs a local signing server, points the AIS preferences at it with a customer name and creates
 * on-demand and static signers. The first test overrides the server's sign to record each
 * request's claimed identity and checks, in the returned CMS, the timestamp attribute and the
 * certificate subject set by factory args. The second launches the stage, drives the document
 * signer wizard on the SWT display thread from a queued block while wizard.start holds the dialog
 * open, and after the licence refusal rebuilds the signer from the wizard's args to show the typed
 * fields reach the certificate subject. Both tests write service address and customer name before
 * any signer asks the server.
 */
package de.obvara.security.device.ais.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.ui.swt.SWTToolkit;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.document.signing.ui.DigestSignerSelectionPage;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory;
import de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.ui.Toolkit;

import java.io.IOException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.ais.AisServer;

/**
 * The AIS signer asks the service with what the AIS pages and wizard set: the key entity
 * as scope of the claimed identity, a signature timestamp, and on demand the certificate's
 * distinguished name. Chosen in a signing wizard, the on-demand signer's own wizard follows
 * as nested pages; Finish ends in the licence refusal, and behind it the signer of the wizard's
 * args gets a certificate for the distinguished name typed in.
 */
class AisOnDemandSignerTest {

	@Test
	void requestCarriesPageAndWizardSettings() throws Exception {
		List<String> identities = new ArrayList<>();
		// The instance initialiser starts the server as soon as it is constructed, so the
		// overriding sign is in place before the first request.
		AisServer server = new AisServer(0) {
			{
				startServer();
			}

			@Override
			protected Element sign(Document document, Element request) throws GeneralSecurityException, IOException {
				// The wildcard namespace takes the first Name element whatever its namespace; its
				// text is the claimed identity sent by the signer.
				identities.add(request.getElementsByTagNameNS("*", "Name").item(0).getTextContent());
				return super.sign(document, request);
			}
		};
		try {
			AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_SERVICE_ADDRESS, server.getUrl());
			AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_CUSTOMER_NAME, "acme");
			// A SHA-256 DigestInfo over 32 zero bytes; only the attributes and the certificate of
			// the result are checked, not what was signed.
			byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new byte[32])
					.getEncoded();
			AisOnDemandSigner signer = (AisOnDemandSigner) new AisOnDemandDigestSignerFactory().createInstance(
					Args.createNamed("keyEntity", "OnDemand", "addTimestamp", "true", "distinguishedName",
							"CN=Erika Muster,C=CH"));
			// basicSign returns encoded CMS signed data, parsed here to reach the single signer
			// info.
			CMSSignedData cms = new CMSSignedData(signer.basicSign(digestInfo));
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			// addTimestamp "true" adds a signature timestamp token to the unsigned attributes.
			assertNotNull(info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
			X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
					.iterator().next();
			// The certificate found by the signer's id carries exactly the distinguishedName
			// argument as subject.
			assertEquals(new X500Name("CN=Erika Muster,C=CH"), certificate.getSubject());
			// The static factory also yields an AisOnDemandSigner; its empty keyEntity leaves the
			// customer name alone as identity.
			signer = (AisOnDemandSigner) new AisStaticDigestSignerFactory().createInstance(Args.createNamed("keyEntity", ""));
			info = new CMSSignedData(signer.basicSign(digestInfo)).getSignerInfos().getSigners().iterator().next();
			// Without addTimestamp the signer info has no unsigned attributes at all, not an empty
			// set.
			assertNull(info.getUnsignedAttributes());
			// Identities in request order: customer name, a colon and key entity for the on-demand
			// signer, and the customer name alone for the empty key entity.
			assertEquals(List.of("acme:OnDemand", "acme"), identities);
		} finally {
			server.stop();
		}
	}

	@Test
	void onDemandSignerWizardNameReachesCertificate(@TempDir Path dir) throws Exception {
		// the preferences of the stage's profile, not of the user's one another test opened
		PreferencesFactory.set(null);
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		AisServer server = AisServer.start(0);
		try {
			AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_SERVICE_ADDRESS, server.getUrl());
			AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_CUSTOMER_NAME, "acme");
			CommonStageSignerFactory ais = (CommonStageSignerFactory) Outlet.get().lookupFactory(
					AisOnDemandDigestSignerFactory.ID);
			ais.getPreferences();
			ais.getArgs().put("keyEntity", "OnDemand");
			Path pdf = dir.resolve("plain.pdf");
			try (PDDocument document = new PDDocument()) {
				document.addPage(new PDPage());
				document.save(pdf.toFile());
			}
			Args args = Args.create();
			args.put("document", DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(pdf.toString())));
			args.put("destination", dir.resolve("signed.pdf").toString());
			// The wizard needs a UI toolkit on the default display; finally resets it to null.
			Toolkit.set(new SWTToolkit(Display.getDefault()));
			CommonWizard wizard = (CommonWizard) WizardTools.createWizard(DocumentSignerWizardFactory.ID, args);
			String[] refusal = new String[1];
			// Slot 0 holds canFinish before the nested page is filled, slot 1 after.
			boolean[] finishable = new boolean[2];
			// The queued block runs on the display thread while wizard::start below keeps the
			// dialog open, so the container is a dialog by then; its finally always closes it so
			// start can return.
			Display.getDefault().asyncExec(() -> {
				ExtendedWizardDialog dialog = (ExtendedWizardDialog) wizard.getContainer();
				try {
					IWizardPage page = wizard.getPage(DigestSignerSelectionPage.class.getName());
					dialog.showPage(page);
					org.eclipse.swt.widgets.List list = find(page.getControl(), org.eclipse.swt.widgets.List.class).get(0);
					// The item is selected by the index of the factory id among the list items;
					// select alone sends no event in SWT, so Selection is fired by hand for the
					// page to react.
					list.select(Arrays.asList(list.getItems()).indexOf(AisOnDemandDigestSignerFactory.ID));
					list.notifyListeners(SWT.Selection, new Event());
					// its page, not shown yet, has no name: no Finish
					finishable[0] = wizard.canFinish();
					dialog.doNextPressed();
					// Text fields in the order find returns them; index 0 takes the name, and the
					// texts at 6 and 7 come out as O and C in the subject checked at the end.
					List<Text> texts = find(dialog.getCurrentPage().getControl(), Text.class);
					texts.get(0).setText("Erika Muster");
					texts.get(6).setText("Acme");
					texts.get(7).setText("CH");
					finishable[1] = wizard.canFinish();
					dialog.doFinishPressed();
					// the refusal shows on the page of the dialog still open
					refusal[0] = dialog.getShell() == null ? null : ((WizardPage) dialog.getCurrentPage()).getErrorMessage();
				} finally {
					// Closing the dialog ends wizard.start, which then throws
					// FunctorCancelledException.
					dialog.close();
				}
			});
			assertThrows(FunctorCancelledException.class, wizard::start);
			// The message recorded on the open page must be the licence refusal.
			assertEquals("CommonSigner.ExLicense", refusal[0]);
			assertFalse(finishable[0]);
			assertTrue(finishable[1]);
			// the chosen signer is not stored: the next signing wizard shows the list again
			((CommonWizardFactory<?>) wizard.getFactory()).preferencesRestore();
			assertNull(((CommonWizardFactory<?>) wizard.getFactory()).getArgs().get(ISigner.ARG_DIGESTSIGNER));
			// behind the licence check: the signer the wizard's args describe
			AisOnDemandSigner signer = (AisOnDemandSigner) InstanceSpec.get(wizard.getArgs(), ISigner.ARG_DIGESTSIGNER,
					ISigner.class, null).createInstance();
			// The subject holds the name plus the organisation and country typed into the nested
			// page.
			CMSSignedData cms = new CMSSignedData(signer.basicSign(
					new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new byte[32]).getEncoded()));
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			assertEquals(new X500Name("CN=Erika Muster,O=Acme,C=CH"),
					((X509CertificateHolder) cms.getCertificates().getMatches(info.getSID()).iterator().next()).getSubject());
		} finally {
			Toolkit.set(null);
			server.stop();
			stage.shutdown();
		}
	}

	/**
	 * Collects depth first: the control itself, then each child of a composite in order, which
	 * fixes the text indices used in the wizard block.
	 */
	private static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			found.addAll(find(child, type));
		}
		return found;
	}
}
