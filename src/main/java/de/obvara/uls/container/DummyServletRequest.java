/*
 * Request built from a ULSEvent that has no raw input stream, reports an empty context
 * discriminator and accepts every map it is asked about.
 */
package de.obvara.uls.container;

import de.obvara.uls.kernel.ULSEvent;

import java.io.InputStream;

public class DummyServletRequest extends ULSServletRequest {

	public DummyServletRequest(ULSEvent event) {
		super(event);
	}

	protected InputStream createRawInput() {
		return null;
	}

	@Override
	public String getServletContextDiscriminator() {
		return "";
	}

	@Override
	protected boolean triggersMap(ULSAbstractMap map) {
		return true;
	}

}
