/*
 * Concrete principal page for the digest-signer wizard. When shown, it synchronizes the activity
 * and lists that activity's cached principals. Every selection change first clears the wizard's
 * warnings. If a certificate is selected, it then adds three validation results: hash-algorithm
 * strength, signature-algorithm strength and certificate validity. After that the base refreshes
 * the buttons. Committing requires a selection and hands the principal to the activity as well as
 * the args.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.security.app.signing.SignatureEnvironment;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificateValidator;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.device.signme.processor.SignMeDigestSignerFactory;
import de.obvara.security.digest.DigestTools;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.validation.IValidationResult;

public class SignMePrincipalsSignaturePage extends SignMePrincipalsPage<SignMeDigestSignerWizard> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignMePrincipalsSignaturePage() {
		super("SignMePrincipalsSignaturePage");
		setTitle(Msg.getString("SignMePrincipalsSignaturePage.title"));
		setDescription(Msg.getString("SignMePrincipalsSignaturePage.description"));
	}

	protected void checkForWeakAlgorithm() {
		// Clearing first keeps results from an earlier selection from piling up; the early returns
		// below leave the wizard with no warnings.
		getWizard().clearWarnings();
		CommonX509Principal selectedPrincipal = getSelectedPrincipal();
		if (null == selectedPrincipal) {
			return;
		}
		IX509PublicKeyCertificate certificate = selectedPrincipal.getX509PublicKeyCertificate();
		if (null == certificate) {
			return;
		}
		// The hash name is read from the wizard args and resolved together with the factory's
		// default supported names; the resulting name is the one checked against the policy.
		String requestedHashAlgorithm = DigestTools.getHashAlgorithmName(DigestTools.getHashAlgorithmName(getArgs()), SignMeDigestSignerFactory.DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES);
		CommonPKIProfile signingPolicy = SignatureEnvironment.get().getPolicy();
		IValidationResult weakHash = AlgorithmTools.checkForWeakHashAlgorithm(signingPolicy, requestedHashAlgorithm);
		getWizard().addValidationResult(weakHash);
		IValidationResult weakKey = AlgorithmTools.checkForWeakSignatureAlgorithm(signingPolicy, certificate);
		getWizard().addValidationResult(weakKey);
		IValidationResult certificateCheck = new CertificateValidator().validate(certificate);
		getWizard().addValidationResult(certificateCheck);
	}
	
	@Override
	public boolean isHidden() {
		// Always shown, regardless of any state the base page might use to hide it.
		return false;
	}

	@Override
	public boolean isPageComplete() {
		// The page is complete with a live selection, or when the args already hold a signer from
		// an earlier commit, even before the list has a selection.
		if(getSelectedPrincipal() != null ) {
			return true;
		}
		return getArgs().get("signerIdentifier") != null;
	}

	@Override
	protected void onListElementSelected(SelectEvent event) {
		// The warnings are computed before the base handler refreshes the buttons, so they are in
		// place when the buttons update.
		checkForWeakAlgorithm();
		super.onListElementSelected(event);
	}

	@Override
	protected boolean pageCommit() {
		SignMePrincipal selectedPrincipal = getSelectedPrincipal();
		// Short-circuit evaluation: with no selection, the base commit is not attempted and the
		// page reports failure.
		if (selectedPrincipal != null && super.pageCommit()) {
			getWizard().getActivity().setPrincipal(selectedPrincipal);
			getArgs().put("signerIdentifier", selectedPrincipal);
			return true;
		}
		return false;
	}

	@Override
	protected void pageVisible() {
		// The activity is synchronized before its cached principals are read, so the list reflects
		// the current state rather than a stale cache.
		getWizard().getActivity().synchronizeState();
		setPrincipalsList(getWizard().getActivity().getCachedPrincipals(),
				Msg.getString("SignMePrincipalsSignaturePage.msg.noTokens"));
		super.pageVisible();
	}

}
