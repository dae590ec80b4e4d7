package com.rentatix.service.console;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.tree.CommonNode;

/**
 * Opens the properties dialog of the service containers of this process: the pages declared for
 * each container, then those of its services (as its services node lists them) and of the
 * service objects themselves (their declarations), edited in place.
 */
public class ConfigureServiceContainers extends Action {

	/**
	 * The context of the registered containers, holding the pages of the containers and their
	 * services.
	 */
	public ISettingsContext createSettingsContext() {
		ISettingsContext context = new SettingsContext(ServiceContainerRegistry.get(), getLabel());
		for (IServiceContainerContainer container : ServiceContainerRegistry.get().getServiceContainers()) {
			context.getPages().addAll(PropertiesTools.createPropertiesPages(
					context.createChildContext(container, container.getId())));
			// A temporary node, used only to list the container's services; it is disposed once
			// they have been read.
			ServiceContainerServicesNode services = new ServiceContainerServicesNode(null, container);
			for (CommonNode<?> node : services.getChildren()) {
				if (node.getObject() instanceof IServiceContainerService) {
					IServiceContainerService service = (IServiceContainerService) node.getObject();
					context.getPages().addAll(PropertiesTools.createPropertiesPages(
							context.createChildContext(service, node.getLabel())));
					// Each service gets two sets of pages under the same label: one for its
					// container entry, one for the service object.
					context.getPages().addAll(PropertiesTools.createPropertiesPages(
							context.createChildContext(service.getService(), node.getLabel())));
				}
			}
			services.dispose();
		}
		return context;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		// Disabled while no container is registered.
		return ServiceContainerRegistry.get().getServiceContainers().length > 0;
	}

	@Override
	public Object perform(IFunctorCall call) {
		return PropertiesTools.showProperties(null, createSettingsContext(), true, true);
	}
}
