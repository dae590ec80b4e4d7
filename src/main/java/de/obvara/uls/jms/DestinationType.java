package de.obvara.uls.jms;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Distinguish destination types.
 * 
 */
public class DestinationType extends EnumItem {
	/**
	 * queue types
	 */
	public static final DestinationType QUEUE = new DestinationType("queue");

	/**
	 * TOPIC names the other destination type alongside QUEUE.
	 */
	public static final DestinationType TOPIC = new DestinationType("topic");

	/**
	 * The enum meta data for {@link DestinationType} type transformation.
	 */
	public static final EnumMeta<DestinationType> META = getMeta(DestinationType.class);

	static {
		// QUEUE is made the default that META hands out, for example as the fallback used by
		// UI.selectItem.
		QUEUE.setDefault();
	}

	private DestinationType(String label) {
		super(label);
	}

}
