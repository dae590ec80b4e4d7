/*
 * Exposes a remote signing service as a device whose signer applications are created on request.
 * When init passes a descriptor of type ISigner, the device registers a SignerFactory under that
 * type. Each factory call builds an AisOnDemandSigner from the args, which fix its mode and label
 * now and supply the request settings it reads at signing time.
 */
package de.obvara.security.device.ais.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.ais.signer.AisOnDemandSigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The device for the AIS remote signing service (settings in
 * {@link de.obvara.security.device.ais.AisEnvironment}).
 */
@FactoredBy(factory = AisDeviceProvider.class)
public class AisDevice extends CommonDevice<AisDeviceProvider> {

	/**
	 * Creates {@link AisOnDemandSigner}s in the "mode" of the args, which also
	 * give the signer's request settings.
	 */
	protected static class SignerFactory extends
			CommonSecurityApplicationFactory<AisDevice, AisOnDemandSigner> {

		/**
		 * The mode defaults to on demand and the label to empty; the args object is handed to the
		 * signer whole, so keys it reads when signing come from the same args.
		 */
		@Override
		protected AisOnDemandSigner basicCreateApp(IArgs args) throws ObjectCreationException {
			AisOnDemandSigner signer = new AisOnDemandSigner(getDevice(),
					ArgTools.getString(args, "mode", AisOnDemandSigner.MODE_ONDEMAND), args); //$NON-NLS-1$
			signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", "")); //$NON-NLS-1$ //$NON-NLS-2$
			return signer;
		}

		@Override
		public Class<AisOnDemandSigner> getResultType() {
			return AisOnDemandSigner.class;
		}
	}

	/**
	 * Protected, so devices are created through the provider named in the annotation.
	 */
	protected AisDevice(AisDeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		super.initSecurityApplication(descriptor);
		// Class identity is compared, so descriptors of any other type get only the base handling.
		if (descriptor.getType() == ISigner.class) {
			SignerFactory factory = new SignerFactory();
			// The factory needs its device and descriptor before registration; it is registered
			// under ISigner's class name, the key createApplication looks up.
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

}
