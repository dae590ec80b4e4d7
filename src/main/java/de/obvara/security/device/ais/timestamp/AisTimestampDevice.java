/*
 * Represents a timestamp device whose only added application is a timestamp creator, and which
 * writes itself out as a service element. When a security application descriptor of type
 * ITimestampCreator is initialized, the device registers a factory bound to itself and that
 * descriptor. That factory later yields AisTimestampCreator instances.
 */
package de.obvara.security.device.ais.timestamp;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;

@FactoredBy(
 factory = AisTimestampDeviceProvider.class
)
public class AisTimestampDevice extends CommonDevice<AisTimestampDeviceProvider> {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	protected AisTimestampDevice(AisTimestampDeviceProvider provider, String id) {
		super(provider, id);
	}

	public String getTip() {
		return Msg.getString("AisTimestampDevice.tip");
	}
	
	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor desc) {
		super.initSecurityApplication(desc);
		// The class is compared by identity, so descriptors of any other type get only the base
		// behaviour.
		if(desc.getType() == ITimestampCreator.class) {
			CommonSecurityApplicationFactory factory = new AisTimestampCreatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(desc);
			registerFactory(ITimestampCreator.class, factory);
		}
	}

	@Override
	public void serialize(IElement caller) throws ElementSerializationException {
		super.serialize(caller);
		// Overwrites the element name set by the base serializer, then records this class name and
		// the device id as attributes.
		IElement node = caller;
		node.setName("service");
		node.setAttributeValue("class", AisTimestampDevice.class.getName());
		node.setAttributeValue("id", getId());
	}

}
