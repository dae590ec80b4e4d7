/*
 * Seals a directory with a digest signer as one processor step. The factory sets the locator,
 * component name and signer. basicRun then seals the directory named by the locator's full name
 * and reports success. The signer is disposed when the processor stops, and castException turns
 * other exceptions into DocumentSignerException.
 */
package de.obvara.stage.trusted.sign;

import com.rentatix.security.document.signing.DocumentSignerException;

import de.obvara.directorysigner.SecureDirectoryTools;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;

public class DirectorySigner extends CommonProcessor {
	public static final String ARG_LOCATOR = "locator";
	public static final String ARG_COMPONENTNAME = "componentName";
	public static final String ARG_DIGESTSIGNER = "digestSigner";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ISigner digestSigner;
	private boolean stopDigestSigner;
	private ILocator locator;
	private String componentName;

	public DirectorySigner(IFactory factory) {
		super(factory);
	}

	protected void basicRun() throws Exception {
		// ok() is reached only if sealing returns without throwing, so a failed seal never reports
		// success.
		basicSign();
		ok();
	}

	protected void basicSign() throws XFileException, IOException {
		// Passes null as the second argument, along with the configured signer and component name,
		// so the setters must run before this.
		SecureDirectoryTools
				.sealDirectory(getDirectory(), null, getDigestSigner(), getComponentName());
	}

	@Override
	protected void basicStop() throws Exception {
		// The superclass stop runs first, and the signer is disposed only if one was set, so a
		// processor without a signer still stops normally.
		super.basicStop();
		if (digestSigner != null) {
			digestSigner.dispose();
		}
	}

	protected Exception castException(Exception e) {
		// A DocumentSignerException is returned unchanged so it is never wrapped twice; any other
		// exception is wrapped with its localized message and kept as the cause.
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(), e);
	}

	@Override
	protected void createUnprefixedResolver(MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		// The signer is exposed to expressions under the key "digestsigner" only when it can
		// evaluate strings; a null signer fails the instanceof test and adds nothing.
		if (getDigestSigner() instanceof IStringEvaluator) {
			resolver.put("digestsigner", getDigestSigner()); //$NON-NLS-1$
		}
	}

	protected String getAttachmentExtension() {
		return null;
	}

	public String getComponentName() {
		return componentName;
	}

	public ISigner getDigestSigner() {
		return digestSigner;
	}

	protected File getDirectory() {
		// Builds a new File from the locator's full name on each call, so the locator must be set
		// first.
		return new File(getLocator().getFullName());
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The component name to use.
	 * 
	 * @param componentName
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * The signer to use.
	 * 
	 * @param signer
	 */
	public void setDigestSigner(ISigner signer) {
		this.digestSigner = signer;
	}

	/**
	 * The directory to seal.
	 * 
	 * @param locator
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
