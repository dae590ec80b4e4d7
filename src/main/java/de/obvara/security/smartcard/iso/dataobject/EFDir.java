/*
 * Gives the application templates (tag 61) of an EF.DIR template. Each one is wrapped as an
 * ApplicationTemplate and collected into a list before iteration starts.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The content of EF.DIR: the application templates of the card.
 */
public class EFDir {

	private final TlvTemplate template;

	public EFDir(TlvTemplate template) {
		this.template = template;
	}

	public Iterator<ApplicationTemplate> getApplicationTemplates() {
		// Builds a new list on each call, so the returned iterator does not depend on the template
		// being iterated later. An EF.DIR with no tag-61 elements gives an empty iterator.
		List<ApplicationTemplate> result = new ArrayList<>();
		for (Iterator<TlvElement> i = template.iteratorTagged(ApplicationTemplate.TAG); i.hasNext();) {
			result.add(new ApplicationTemplate(i.next()));
		}
		return result.iterator();
	}
}
