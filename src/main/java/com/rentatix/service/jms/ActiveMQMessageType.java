/*
 * Defines the two response message types shown in the ActiveMQ page's combo, BLOB and BYTES, as
 * named EnumItem constants described together by META.
 */
package com.rentatix.service.jms;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class ActiveMQMessageType extends EnumItem {
	
	public static final ActiveMQMessageType BLOB = new ActiveMQMessageType("blob");

	public static final ActiveMQMessageType BYTES = new ActiveMQMessageType("bytes");

	public static final EnumMeta<ActiveMQMessageType> META = EnumItem
			.getMeta(ActiveMQMessageType.class);
	
	private ActiveMQMessageType(String name) {
		super(name);
	}
}
