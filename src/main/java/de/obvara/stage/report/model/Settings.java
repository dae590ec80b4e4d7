/*
 * Turns the validation settings stored with a signed document into display strings for a report.
 * The constructor first sets every public field to the "report.Unknown" text and then calls
 * read(). read() takes the argument set of the document's first signature container and replaces
 * those texts with active, inactive or label strings. If there is no container or no argument set,
 * every field keeps the unknown text. Because read() runs inside the constructor, an override of
 * it runs before any subclass field initialisers.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.StageValidationContextFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class Settings {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Source document. Only the first entry of its signature container list is ever consulted.
	 */
	private	IVSSignedDocument state;
	
	public String crlCheck;
	
	public String ocspCheck;
	
	public String qcCheck;
	
	public String qcPolicy;
	
	public String qcSeverity;
	
	public String pdfDefaultChangePolicy;
	
	public String pdfAcceptCustomPolicies;
	

	public Settings(IVSSignedDocument state){
		this.state = state;
		crlCheck = Msg.getString("report.Unknown");
		ocspCheck = Msg.getString("report.Unknown");
		qcCheck = Msg.getString("report.Unknown");
		qcPolicy = Msg.getString("report.Unknown");
		qcSeverity = Msg.getString("report.Unknown");
		pdfDefaultChangePolicy = Msg.getString("report.Unknown");
		pdfAcceptCustomPolicies = Msg.getString("report.Unknown");
		read();
	}
	
	/**
	 * Returns null for both a null list and an empty list, so callers need only one null check.
	 */
	protected IVSSignatureContainer getFirstSignatureContainerState() {
		List<IVSSignatureContainer> signatureContainerStates = state.getSignatureContainerStates();
		if (signatureContainerStates == null || signatureContainerStates.isEmpty()) {
			return null;
		}
		return signatureContainerStates.get(0);
	}
	
	/**
	 * A null result makes read() return early, leaving all fields at the unknown text.
	 */
	protected IArgs getValidationArgs(){
		IVSSignatureContainer signatureContainerState = getFirstSignatureContainerState();
		if (signatureContainerState == null) {
			return null;
		}
		return StageValidationContextFactory.getArgs(signatureContainerState);
	}
	
	protected void read() {
		IArgs args = getValidationArgs();
		if (args == null) {
			return;
		}

		// Without a qualification profile, the policy and severity fields become null rather than
		// unknown text, so report templates must cope with null here.
		CommonPKIProfile qcProfile = CommonPKIProfile.get(args);
		if (qcProfile == null) {
			qcCheck = Msg.getString("report.Inactive");
			qcPolicy = null;
			qcSeverity = null;
		} else {
			qcCheck = Msg.getString("report.Active");
			qcPolicy = qcProfile.getLabel();
			// If no severity is found, qcSeverity keeps the unknown text from the constructor
			// rather than becoming null.
			QualificationSeverity qcMessageLevel = QualificationSeverity.get(
					args, null);
			if (qcMessageLevel != null) 
				qcSeverity = qcMessageLevel.getLabel();
		}

		// A missing "checkCRL" argument counts as false and shows as inactive, as does a missing
		// "checkOCSP" below.
		if (ArgTools.getBool(args,"checkCRL",false)){
			crlCheck = Msg.getString("report.Active");
		} else {
			crlCheck = Msg.getString("report.Inactive");
		}
		if (ArgTools.getBool(args,"checkOCSP",false)){
			ocspCheck = Msg.getString("report.Active");
		} else {
			ocspCheck = Msg.getString("report.Inactive");
		}
		// A missing value defaults to 0. Only exactly 0 selects the DefaultPermissions0 text; any
		// other value, such as 2, selects DefaultPermissions3.
		int defaultPermissions = ArgTools.getInt(args,"defaultPermissions",0);
		boolean considerTransformations = ArgTools.getBool(args,"considerTransformations",false);
		if (defaultPermissions == 0){
			pdfDefaultChangePolicy = Msg.getString("report.DefaultPermissions0");
		} else {
			pdfDefaultChangePolicy = Msg.getString("report.DefaultPermissions3");
		}
		if (considerTransformations){
			pdfAcceptCustomPolicies = Msg.getString("report.Active");
		} else {
			pdfAcceptCustomPolicies = Msg.getString("report.Inactive");
		}
	}

}
