package de.obvara.tools.jmx;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Publishes one MBean for its owner on the platform MBean server and sends notifications
 * through it. Subclasses create the MBean and name its domain and key properties.
 */
public abstract class MBeanSupport {

	/**
	 * Sequence numbers start at 1 and increase across all notifications of this owner.
	 */
	private final AtomicLong sequence = new AtomicLong();

	private NotificationBroadcasterSupport mbean;

	private ObjectName objectName;

	/**
	 * Creates the MBean object (implementing its MBean interface).
	 */
	protected abstract NotificationBroadcasterSupport mbeanCreate();

	/**
	 * Adds the key properties of the object name, for example type.
	 */
	protected abstract void mbeanDeclareProperties(Hashtable<String, String> map);

	protected abstract String mbeanGetDomain();

	public synchronized NotificationBroadcasterSupport getMBean() {
		// The MBean is created on first use and kept, so registering and sending use the same
		// object.
		if (mbean == null) {
			mbean = mbeanCreate();
		}
		return mbean;
	}

	public synchronized ObjectName getObjectName() {
		return objectName;
	}

	/**
	 * Registers the MBean with the platform MBean server (once).
	 */
	public synchronized void mbeanPublish() throws JMException {
		// A second publish does nothing while registered. After unpublish, publishing registers
		// again.
		if (objectName != null) {
			return;
		}
		Hashtable<String, String> properties = new Hashtable<>();
		mbeanDeclareProperties(properties);
		// An object name needs at least one key property. "type" falls back to the class name, or
		// to "mbean" for an anonymous class whose simple name is empty.
		if (properties.isEmpty()) {
			properties.put("type", getClass().getSimpleName().isEmpty() ? "mbean"
					: getClass().getSimpleName());
		}
		ObjectName name = new ObjectName(mbeanGetDomain(), properties);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(getMBean(), name);
		// Set only after registration succeeds, so a failed register leaves the owner unpublished
		// and a retry possible.
		objectName = name;
	}

	/**
	 * Sends a notification from the MBean (to no one when it has no listeners).
	 */
	public void mbeanSendNotification(String type, String message) {
		NotificationBroadcasterSupport broadcaster = getMBean();
		Object source;
		synchronized (this) {
			// The source is the object name once published, otherwise the MBean itself.
			source = objectName == null ? broadcaster : objectName;
		}
		// Sent outside the lock, so listeners run without holding this object.
		broadcaster.sendNotification(new Notification(type, source, sequence.incrementAndGet(),
				System.currentTimeMillis(), message));
	}

	/**
	 * Removes the MBean from the platform MBean server.
	 */
	public synchronized void mbeanUnpublish() throws JMException {
		if (objectName == null) {
			return;
		}
		// If unregistering throws, objectName stays set.
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
		objectName = null;
	}
}
