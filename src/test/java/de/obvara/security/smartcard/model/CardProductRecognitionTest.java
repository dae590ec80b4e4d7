/*
 * Checks that a card product is found from a card's ATR through a card info file resource, and
 * that the product's file system application reads files over the card connection. MemoryCard is
 * card, connection and terminal at once, and answers SELECT and READ BINARY from an in-memory map
 * keyed by file id. The test installs an outlet holding its one factory with
 * CardProductOutlet.set, and resetOutlet clears that process-wide setting after each test.
 */
package de.obvara.security.smartcard.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardAtr;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A card is recognized by its ATR through a card info file, and its files are read through the
 * file system application (SELECT and READ BINARY on the connection).
 */
class CardProductRecognitionTest {

	/** A card with an MF holding one transparent EF, answering ISO SELECT and READ BINARY. */
	static class MemoryCard implements ICard, ICardConnection, ICardTerminal {

		final AttributeMap attributes = new AttributeMap();

		/**
		 * Transparent EF contents keyed by their two-byte file id. The MF 3F00 is never put in
		 * this map; SELECT answers it on its own.
		 */
		final Map<Integer, byte[]> files = new HashMap<>();

		final byte[] atr;

		/**
		 * File id chosen by the last successful SELECT, which READ BINARY reads from, so a SELECT
		 * must come first. It starts at the MF, which has no content, so a READ BINARY before any
		 * SELECT gets 6B00.
		 */
		int current = 0x3F00;

		MemoryCard(byte[] atr) {
			this.atr = atr;
		}

		private static ResponseAPDU ok(byte[] data) {
			return new ResponseAPDU(data, 0x90, 0x00);
		}

		@Override
		public ResponseAPDU transmit(RequestAPDU request) {
			byte[] data = request.getData();
			// Dispatches on INS: A4 is SELECT, B0 is READ BINARY, and any other instruction is
			// answered with 6D00.
			switch (request.getIns()) {
			case 0xA4: {
				// File id from the two data bytes, high byte first: data 2F 02 gives 0x2F02.
				// Missing data or data of another length gives -1, which matches no file.
				int fid = data == null || data.length != 2 ? -1 : ((data[0] & 0xff) << 8) | (data[1] & 0xff);
				// P1 03 or an explicit 3F00 goes back to the MF, which is not in files.
				if (request.getP1() == 0x03 || fid == 0x3F00) {
					current = 0x3F00;
					// P2 0C asks for no response data, so only 9000 comes back; otherwise a short
					// FCP template is returned.
					return ok(request.getP2() == 0x0C ? null : new byte[] { 0x62, 0x03, (byte) 0x82, 0x01, 0x38 });
				}
				byte[] content = files.get(fid);
				if (content == null) {
					// 6A82 is the ISO file-not-found status, which the test expects to surface as
					// CardFileNotFoundException for 2F03.
					return new ResponseAPDU(null, 0x6A, 0x82);
				}
				current = fid;
				// The FCP gives the size in tag 80 (300 bytes gives 01 2C), a descriptor 82 01 01
				// and the file id in tag 83; 0x0B is the sum of the three TLVs, 4 + 3 + 4.
				return ok(request.getP2() == 0x0C ? null
						: new byte[] { 0x62, 0x0B, (byte) 0x80, 0x02, (byte) (content.length >> 8), (byte) content.length, (byte) 0x82, 0x01, 0x01,
								(byte) 0x83, 0x02, data[0], data[1] });
			}
			case 0xB0: {
				byte[] content = files.get(current);
				// Offset with P1 as high byte and P2 as low byte: P1 01, P2 00 reads from offset
				// 256.
				int offset = (request.getP1() << 8) | request.getP2();
				// Reading at or past the end answers 6B00, and so does reading while the MF is
				// current.
				if (content == null || offset >= content.length) {
					return new ResponseAPDU(null, 0x6B, 0x00);
				}
				// Le 0 means 256 bytes, and the copy is cut at the end of the file, so a 256-byte
				// read at offset 256 of the 300-byte file gives 44 bytes.
				int le = request.getLe() == 0 ? 256 : request.getLe();
				return ok(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + le)));
			}
			default:
				return new ResponseAPDU(null, 0x6D, 0x00);
			}
		}

		/**
		 * Card, connection and terminal are all this one object, so connect, getCard,
		 * getCardTerminal and connectDirect return the same instance with the same selection
		 * state.
		 */
		@Override
		public ICardConnection connect(boolean exclusive) {
			return this;
		}

		@Override
		public CardAtr getAtr() {
			return new CardAtr(atr);
		}

		@Override
		public Object getAttribute(Object attribute) {
			return attributes.get(attribute);
		}

		@Override
		public void setAttribute(Object attribute, Object value) {
			if (value == null) {
				attributes.remove(attribute);
			} else {
				attributes.put(attribute, value);
			}
		}

		@Override
		public ICardTerminal getCardTerminal() {
			return this;
		}

		@Override
		public ICard.State getState() {
			return ICard.State.VALID;
		}

		/**
		 * Transactions are complete at once and isTransactionActive stays true, so a caller that
		 * needs a transaction goes ahead without waiting.
		 */
		@Override
		public Future<Void> beginTransaction(ITaskCallback<Void> callback) {
			return CompletableFuture.completedFuture(null);
		}

		@Override
		public void cancel() {
		}

		@Override
		public void close(int disposition) {
		}

		@Override
		public byte[] control(int code, byte[] data) {
			return new byte[0];
		}

		@Override
		public void endTransaction() {
		}

		@Override
		public ICard getCard() {
			return this;
		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public boolean isTransactionActive() {
			return true;
		}

		@Override
		public void addSecondaryResourceFinalizer(Runnable runnable) {
		}

		@Override
		public <T extends Event> void addNotificationListener(EventType<? super T> type,
				INotificationListener<T> listener) {
		}

		@Override
		public <T extends Event> void removeNotificationListener(EventType<? super T> type,
				INotificationListener<T> listener) {
		}

		@Override
		public ICardConnection connectDirect() {
			return this;
		}

		@Override
		public String getName() {
			return "memory reader";
		}
	}

	/**
	 * Outlet offering only the given factory; register and unregister do nothing, so the set of
	 * factories stays fixed.
	 */
	private static ICardProductOutlet outletWith(ICardProductFactory factory) {
		return new ICardProductOutlet() {
			@Override
			public ICardProductFactory[] getCardProductFactories() {
				return new ICardProductFactory[] { factory };
			}

			@Override
			public void registerCardProductFactory(ICardProductFactory f) {
			}

			@Override
			public void unregisterCardProductFactory(ICardProductFactory f) {
			}
		};
	}

	/**
	 * The outlet is process-wide state set by the test, so it is cleared after each test.
	 */
	@AfterEach
	void resetOutlet() {
		CardProductOutlet.set(null);
	}

	@Test
	void cardIsRecognizedAndFilesAreRead() throws Exception {
		CiCardProductFactory factory = new CiCardProductFactory();
		factory.setCardInfoFile("/de/obvara/security/smartcard/model/test_card.xml");
		CardProductOutlet.set(outletWith(factory));

		// The test expects this ATR to match the card info file; the second card's 3B 00 must
		// match nothing, so getCardProduct returns null for it.
		MemoryCard card = new MemoryCard(new byte[] { 0x3B, (byte) 0x8F, (byte) 0x80, 0x01, 0x50 });
		byte[] gdo = new byte[300];
		// Byte i holds i mod 256, so a chunk read from the wrong offset changes the compared
		// array.
		for (int i = 0; i < gdo.length; i++) {
			gdo[i] = (byte) i;
		}
		card.files.put(0x2F02, gdo);

		ICardProduct product = CardProductTools.getCardProduct(card);
		assertNotNull(product);
		assertEquals("test.card", product.getId());
		IFileSystemApplication fs = product.createCardApplication(card, IFileSystemApplication.class);
		// Passes only if the EF.GDO selector from the card info leads to the file stored under
		// 2F02.
		assertArrayEquals(gdo, fs.readBinary(product.getCardInfo().lookupFileSelector("EF.GDO")));
		// 2F03 is not in files, so its SELECT gets 6A82.
		assertThrows(CardFileNotFoundException.class, () -> fs.readBinary(new CardFilePath("3F00:2F03")));

		MemoryCard other = new MemoryCard(new byte[] { 0x3B, 0x00 });
		assertNull(CardProductTools.getCardProduct(other));
	}
}
