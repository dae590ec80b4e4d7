package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The content of EF.ATR: data objects completing the answer to reset.
 */
public class Atr {

	/**
	 * The card data objects of EF.ATR.
	 */
	public static class CardData {

		private final TlvTemplate template;

		public CardData(TlvTemplate template) {
			this.template = template;
		}

		/**
		 * The pre-issuing data (tag 46), also inside a nested template; <code>null</code> when
		 * absent.
		 */
		public PreIssuingData getPreIssuingData() {
			TlvElement element = lookup(template, PreIssuingData.TAG);
			return element == null ? null : new PreIssuingData(element);
		}

		/**
		 * Depth-first search: it returns the first element with the tag and looks inside a
		 * constructed element before moving on to later siblings.
		 */
		private static TlvElement lookup(TlvTemplate template, int tag) {
			for (TlvElement element : template) {
				if (element.getIdentifier() == tag) {
					return element;
				}
				// Bit 20 of the first tag byte marks a constructed data object in BER.
				if ((firstByte(element.getIdentifier()) & 0x20) != 0) {
					try {
						TlvElement found = lookup(element.getTemplate(), tag);
						if (found != null) {
							return found;
						}
					} catch (IllegalStateException e) {
						// not a template
					}
				}
			}
			return null;
		}

		/**
		 * The highest nonzero byte of a multi-byte tag, e.g. 7F66 gives 7F.
		 */
		private static int firstByte(int identifier) {
			int id = identifier;
			while (id > 0xff) {
				id >>>= 8;
			}
			return id;
		}
	}

	private final TlvTemplate template;

	public Atr(TlvTemplate template) {
		this.template = template;
	}

	public CardData getCardData() {
		return new CardData(template);
	}
}
