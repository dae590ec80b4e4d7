/*
 * Presents a service container as a tree node whose children are one node per service, gathered
 * from every context of the container, or a single placeholder node when there are none. While
 * armed, the node registers one shared attribute-change listener on each context that supports
 * notifications. That listener, like onEvent, calls unlinkChildren when fired. When the
 * container's serviceContexts attribute changes, onAttributeChanged moves the listener from the
 * old context to the new one, so arm, onAttributeChanged and disarm together keep it attached to
 * the contexts now present.
 */
package com.rentatix.service.console;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.NoneNode;

import java.util.ArrayList;
import java.util.List;

public class ServiceContainerServicesNode extends
		CommonNode<IServiceContainerContainer> {

	/** Messages for internationalization */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Placeholder child built once in the constructor and returned whenever the container has no
	 * services, so it is the same instance each time.
	 */
	private CommonNode none;

	/**
	 * Created lazily by getServicesListener and kept so that removal passes the same instance that
	 * was added.
	 */
	private AttributeChangeListener servicesListener;

	protected ServiceContainerServicesNode(CommonNode parent,
			IServiceContainerContainer serviceContainer) {
		super(parent, serviceContainer);
		this.none = new NoneNode(this, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.tree.CommonNode#arm()
	 */
	@Override
	protected void arm() {
		// The superclass is armed before listeners are added here, mirroring disarm, which removes
		// them before calling super.disarm.
		super.arm();
		IServiceContainerContext[] contexts = getObject()
				.getServiceContainerContexts();
		for (IServiceContainerContext context : contexts) {
			if (context instanceof INotificationSupport) {
				((INotificationSupport) context).addNotificationListener(
						AttributeChangedEvent.ID, getServicesListener());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.tree.CommonNode#basicCreateChildren()
	 */
	protected CommonNode[] basicCreateChildren() {
		// 1. get model
		IServiceContainerContainer serviceContainer = getObject();
		// 2. get services
		List<IServiceContainerService> serviceList = new ArrayList<IServiceContainerService>();
		IServiceContainerContext[] contexts = serviceContainer
				.getServiceContainerContexts();
		// Services are flattened in context order: contexts holding 2 and 1 services give a list
		// of 3, with the first context's two services first.
		for (IServiceContainerContext context : contexts) {
			IServiceContainerService[] services = context
					.getServiceContainerServices();
			for (IServiceContainerService service : services) {
				serviceList.add(service);
			}
		}
		IServiceContainerService[] services = serviceList
				.toArray(new IServiceContainerService[serviceList.size()]);

		// 3. Transfering model to ui world
		if (services.length == 0) {
			// In this method an empty service list still yields one child, the placeholder.
			return new CommonNode[] { none };
		} else {
			CommonNode[] children = new CommonNode[services.length];
			int i = 0;
			for (IServiceContainerService service : services) {
				children[i++] = CommonNode.getNode(this,
						ServiceContainerServiceNode.FACTORY, service);
			}
			return children;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.tree.CommonNode#disarm()
	 */
	@Override
	protected void disarm() {
		IServiceContainerContext[] contexts = getObject()
				.getServiceContainerContexts();
		for (IServiceContainerContext context : contexts) {
			if (context instanceof INotificationSupport) {
				((INotificationSupport) context).removeNotificationListener(
						AttributeChangedEvent.ID, getServicesListener());
			}
		}
		super.disarm();
	}

	public String getIconName() {
		return "icons/service/services";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.tree.CommonNode#getLabel()
	 */
	@Override
	public String getLabel() {
		return Msg.getString("ServiceContainerServicesNode.label"); //$NON-NLS-1$
	}

	public AttributeChangeListener getServicesListener() {
		// One listener per node; it is built with the attribute name services and reacts by
		// calling unlinkChildren.
		if (servicesListener == null) {
			servicesListener = new AttributeChangeListener("services") {
				@Override
				public void handleAttributeChange(AttributeChangedEvent event) {
					unlinkChildren();
				}
			};
		}
		return servicesListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.tree.CommonNode#onAttributeChanged(de.obvara.tools.event.AttributeChangedEvent)
	 */
	@Override
	protected void onAttributeChanged(AttributeChangedEvent event) {
		// A null old or new value fails the instanceof test, so adding a context only registers
		// the listener and removing one only unregisters it.
		if (event.getAttribute().equals("serviceContexts")) {
			IServiceContainerContext oldValue = (IServiceContainerContext) event
					.getOldValue();
			if (oldValue instanceof INotificationSupport) {
				((INotificationSupport) oldValue)
						.removeNotificationListener(
								AttributeChangedEvent.ID,
								getServicesListener());
			}
			IServiceContainerContext newValue = (IServiceContainerContext) event
					.getNewValue();
			if (newValue instanceof INotificationSupport) {
				((INotificationSupport) newValue)
						.addNotificationListener(AttributeChangedEvent.ID,
								getServicesListener());
			}
		}
	}

	protected void onEvent(Event event) {
		unlinkChildren();
	}

}
