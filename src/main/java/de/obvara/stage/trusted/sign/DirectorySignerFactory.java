/*
 * Builds DirectorySigner instances from an argument set. The signer comes from the digestSigner
 * argument, and the locator comes from the locator argument, resolved through the application
 * locator factory. The component name comes from componentName and defaults to null.
 */
package de.obvara.stage.trusted.sign;

import com.rentatix.application.common.ApplicationLocatorFactory;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class DirectorySignerFactory extends CommonProcessorFactory {

	public static final String ID = DirectorySignerFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The signer is read before the processor exists, so if this call throws, no instance is
		// created.
		ISigner digestSigner = SignerTools.getSigner(args,
				DirectorySigner.ARG_DIGESTSIGNER);
		DirectorySigner result = new DirectorySigner(this);
		result.setDigestSigner(digestSigner);
		// With no locator argument the default is null, and sealing then fails when the directory
		// is resolved.
		result.setLocator(ArgTools.getLocator(args,
				DirectorySigner.ARG_LOCATOR, null, ApplicationLocatorFactory.get()));
		result.setComponentName(ArgTools.getString(args,
				DirectorySigner.ARG_COMPONENTNAME, null));
		return result;
	}

}
