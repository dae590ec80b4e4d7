/*
 * Turns a DOM element describing a key store entry into an IVirtualKeyStoreEntry during JAXB
 * unmarshalling. unmarshal(Object) reads the element's type attribute and rewrites an older
 * package prefix. It copies the result into a class attribute, from which ElementTools resolves
 * the target class, and then prepares an unmarshaller for that class. The two-argument unmarshal
 * runs the actual JAXB call on a thread from a lazily created shared cached pool and blocks on the
 * Future until the call finishes.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.jaxb.JAXBTools;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;

public class VirtualKeyStoreEntryAdapter extends
		XmlAdapter<Object, IVirtualKeyStoreEntry> {

	/**
	 * Shared by all adapter instances: it is created on the first getExecutorService call and
	 * reused afterwards, and nothing here shuts it down.
	 */
	private static ExecutorService executorService = null;

	/**
	 * get a shared ExecutorService for unmarshalling.
	 * 
	 * @return
	 */
	protected static ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool(ThreadTools
					.newThreadFactoryDaemon("VirtualKeyStore unmarshaller"));
		}
		return executorService;
	}

	@Override
	public Object marshal(IVirtualKeyStoreEntry entry) throws Exception {
		return null;
	}

	/*
	 * 
	 * @see
	 * javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
	 */
	@Override
	public IVirtualKeyStoreEntry unmarshal(Object object) throws Exception {
		Element node = (Element) object;
		Class<?> targetClazz;
		// DOM getAttribute returns an empty string rather than null for a missing attribute, so
		// the prefix check below is never handed null.
		String type = node.getAttribute("type");
		// a hack to enable the old configuration format
		if (type.startsWith("de.obvara.tools.security.")) {
			// Example: de.obvara.tools.security.virtualkeystore.X becomes
			// de.obvara.security.virtualkeystore.X; replace rewrites every occurrence of the
			// prefix, not only the leading one.
			type = type.replace("de.obvara.tools.security.",
					"de.obvara.security.");
		}
		// The resolved name is written into the caller's element because ElementTools.createClass
		// below is told to read the attribute named class.
		node.setAttribute("class", type);
		targetClazz = ElementTools.createClass(new ElementElementAdapter(
				node, null),
				"class", Object.class, null);
		Unmarshaller unmarshaller = JAXBTools.getUnmarshaller(targetClazz);
		// tolerate unexpected elements, fail on any other validation event
		unmarshaller.setEventHandler(new ValidationEventHandler() {
			@Override
			public boolean handleEvent(ValidationEvent event) {
				// Matching is done on the message text; returning false for any other event makes
				// the unmarshaller abort with an exception.
				if (event.getMessage().indexOf("unexpected element") >= 0) {
					return true;
				}
				return false;
			}
		});
		return unmarshal(unmarshaller, node, targetClazz);
	}

	protected IVirtualKeyStoreEntry unmarshal(final Unmarshaller unmarshaller,
			final Element element, final Class<?> targetClazz) throws Exception {
		// unmarshalling runs on the shared executor thread
		ExecutorService pool = getExecutorService();
		// The calling thread waits in future.get until the pool thread finishes; an exception
		// thrown by the unmarshaller reaches the caller wrapped in an ExecutionException.
		Future<IVirtualKeyStoreEntry> future = pool
				.submit(new Callable<IVirtualKeyStoreEntry>() {
					@Override
					public IVirtualKeyStoreEntry call() throws Exception {
						Object unmarshalled = unmarshaller.unmarshal(element,
								targetClazz);
						// The value is unwrapped from its JAXBElement and cast to
						// IVirtualKeyStoreEntry, which throws ClassCastException if the resolved
						// class does not implement it.
						if (unmarshalled instanceof JAXBElement) {
							return (IVirtualKeyStoreEntry) ((JAXBElement<?>) unmarshalled).getValue();
						} else {
							return (IVirtualKeyStoreEntry) unmarshalled;
						}
					}
				});
		return future.get();
	}

}
