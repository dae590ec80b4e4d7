/*
 * A registry of the ISO command builders, looked up by command interface. The constructor
 * registers one builder per command. registerCommand files each builder under its declared command
 * type, under every class in its hierarchy, and under each command interface those classes declare
 * directly. A later registration replaces an earlier one under the same key, so a card operating
 * system can override a command after construction. The nested builders make RequestAPDUs from
 * CLA/INS, P1/P2, a data field and Le, and use the shared concat and tlv helpers to build BER-TLV
 * data fields.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.FCPbasedFileInfo;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;
import de.obvara.security.smartcard.iso.dataobject.FileID;
import de.obvara.security.smartcard.iso.dataobject.SizeExcludingStructure;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateRecord;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.security.smartcard.os.npa.CmdTerminate;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The ISO 7816-4/-8/-9 command set. Commands are registered under every command interface they
 * implement; card operating systems replace single commands with {@link #registerCommand}.
 */
public class ISOCommandSet {

	/**
	 * Keyed by interface or class. Several keys point to the same builder instance.
	 */
	private final Map<Class<?>, ICommand> commands = new HashMap<>();

	/**
	 * Registration order counts only where keys are shared, for example superclasses such as
	 * AbstractCmd; the last builder registered wins those keys.
	 */
	public ISOCommandSet() {
		registerCommand(new Select());
		registerCommand(new ReadBinary());
		registerCommand(new ReadRecord());
		registerCommand(new UpdateBinary());
		registerCommand(new UpdateRecord());
		registerCommand(new AppendRecord());
		registerCommand(new Verify());
		registerCommand(new ISOCmdChangeReferenceData());
		registerCommand(new ResetRetryCounter());
		registerCommand(new ManageSecurityEnvironment());
		registerCommand(new PerformSecurityOperation());
		registerCommand(new InternalAuthenticate());
		registerCommand(new GeneralAuthenticate());
		registerCommand(new Create());
		registerCommand(new CmdTerminate());
		registerCommand(new de.obvara.security.smartcard.os.gematik.g2.GematikGetPinStatus());
	}

	/**
	 * Null parts are skipped, so optional fields can be passed as null. If every part is null, the
	 * result is an empty array.
	 */
	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			if (part != null) {
				out.write(part, 0, part.length);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Encodes tag, length and value as one ISO 7816 BER element.
	 */
	private static byte[] tlv(int tag, byte[] value) {
		return new Iso7816BerElement(tag, value).getEncoded();
	}

	/**
	 * The command registered for <code>type</code>, or <code>null</code>.
	 */
	public <T extends ICommand> T getCommand(Class<T> type) {
		// type.cast returns null when nothing is registered for type.
		return type.cast(commands.get(type));
	}

	/**
	 * Registers <code>command</code> under its command type and all command interfaces it
	 * implements, replacing earlier ones.
	 */
	public void registerCommand(ICommand command) {
		// The declared command type is stored even if no interface of the class names it.
		if (command.getCommandType() != null) {
			commands.put(command.getCommandType(), command);
		}
		// The walk goes up to Object, but getInterfaces lists only the interfaces each class
		// declares itself, not their superinterfaces.
		for (Class<?> c = command.getClass(); c != null; c = c.getSuperclass()) {
			commands.put(c, command);
			for (Class<?> i : c.getInterfaces()) {
				// ICommand itself is left out so that it never maps to one arbitrary command.
				if (ICommand.class.isAssignableFrom(i) && i != ICommand.class) {
					commands.put(i, command);
				}
			}
		}
	}

	/** APPEND RECORD */
	public static class AppendRecord extends AbstractCmd implements ICmdAppendRecord {

		@Override
		public RequestAPDU create(byte[] content) {
			// P1 and P2 are both 00. The record content is the whole data field, with no Le.
			return new RequestAPDU(getCla(), getIns(), 0x00, 0x00, content, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdAppendRecord.class;
		}

		@Override
		public int getIns() {
			return 0xE2;
		}
	}

	/** CREATE FILE */
	public static class Create extends AbstractCmd implements ICmdCreate {

		@Override
		public RequestAPDU createCreateDirectory(CardFileId fileId, boolean withInfo) {
			// FCP: file descriptor 38 (DF), file id
			byte[] fcp = tlv(FCP.TAG, concat(tlv(FileDescriptor.TAG, new byte[] { 0x38 }), tlv(FileID.TAG, fileId.getBytes())));
			return new RequestAPDU(getCla(), getIns(), 0x00, 0x00, fcp, withInfo ? 0 : -1, false);
		}

		@Override
		public RequestAPDU createCreateFileTransparent(CardFileId fileId, boolean withInfo, int size,
				byte[] securityAttributes) {
			// The size is sent as two bytes, high byte first; for example, 300 becomes 01 2C, and
			// only the low 16 bits are kept. The access-condition element (86) is dropped when
			// securityAttributes is null, because concat skips null parts.
			byte[] fcp = tlv(FCP.TAG,
					concat(tlv(SizeExcludingStructure.TAG, new byte[] { (byte) (size >> 8), (byte) size }),
							tlv(FileDescriptor.TAG, new byte[] { 0x01 }), tlv(FileID.TAG, fileId.getBytes()),
							securityAttributes == null ? null : tlv(AccessConditions.TAG, securityAttributes)));
			return new RequestAPDU(getCla(), getIns(), 0x00, 0x00, fcp, withInfo ? 0 : -1, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdCreate.class;
		}

		@Override
		public int getIns() {
			return 0xE0;
		}
	}

	/** GENERAL AUTHENTICATE */
	public static class GeneralAuthenticate extends AbstractCmd implements ICmdGeneralAuthenticate {

		@Override
		public RequestAPDU create(byte[] data) {
			// Le 0 asks for the full response. The data field, such as the dynamic authentication
			// data, is sent as given, never with extended length.
			return new RequestAPDU(getCla(), getIns(), 0x00, 0x00, data, 0, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdGeneralAuthenticate.class;
		}

		@Override
		public int getIns() {
			return 0x86;
		}
	}

	/** INTERNAL AUTHENTICATE */
	public static class InternalAuthenticate extends AbstractCmd implements ICmdInternalAuthenticate {

		@Override
		public RequestAPDU create(byte[] data, int le) {
			// Extended length is used when le is over 255.
			return new RequestAPDU(getCla(), getIns(), 0x00, 0x00, data, le, le > 255);
		}

		@Override
		public Class getCommandType() {
			return ICmdInternalAuthenticate.class;
		}

		@Override
		public int getIns() {
			return 0x88;
		}
	}

	/** MANAGE SECURITY ENVIRONMENT */
	public static class ManageSecurityEnvironment extends AbstractCmd implements ICmdManageSecurityEnvironment {

		@Override
		public RequestAPDU createRaw(int p1, int p2, byte[] data) {
			return new RequestAPDU(getCla(), getIns(), p1, p2, data, false);
		}

		@Override
		public RequestAPDU createRestore(int seNumber) {
			// P1 F3 restores the security environment numbered in P2 and sends no data.
			return new RequestAPDU(getCla(), getIns(), 0xF3, seNumber, null, false);
		}

		@Override
		public RequestAPDU createSetComponentAlgoRef(int component, int algoRef) {
			// Each set-component builder uses P1 41 with the component in P2. For example, keyRef
			// 0x82 with algoRef 0x54 encodes as 84 01 82 80 01 54.
			return createRaw(0x41, component, tlv(0x80, new byte[] { (byte) algoRef }));
		}

		@Override
		public RequestAPDU createSetComponentKeyRef(int component, int keyRef) {
			return createRaw(0x41, component, tlv(0x84, new byte[] { (byte) keyRef }));
		}

		@Override
		public RequestAPDU createSetComponentKeyRefAlgo(int component, int keyRef, byte[] algorithmId) {
			// The algorithm identifier is sent as the full byte string, not as a one-byte
			// reference.
			return createRaw(0x41, component, concat(tlv(0x84, new byte[] { (byte) keyRef }), tlv(0x80, algorithmId)));
		}

		@Override
		public RequestAPDU createSetComponentKeyRefAlgoRef(int component, int keyRef, int algoRef) {
			return createRaw(0x41, component,
					concat(tlv(0x84, new byte[] { (byte) keyRef }), tlv(0x80, new byte[] { (byte) algoRef })));
		}

		@Override
		public Class getCommandType() {
			return ICmdManageSecurityEnvironment.class;
		}

		@Override
		public int getIns() {
			return 0x22;
		}
	}

	/** PERFORM SECURITY OPERATION */
	public static class PerformSecurityOperation extends AbstractCmd implements ICmdPerformSecurityOperation {

		@Override
		public RequestAPDU createComputeDigitalSignature(byte[] data) {
			// P1 9E and P2 9A. Data longer than 255 bytes switches to extended length, and null
			// data is allowed.
			return new RequestAPDU(getCla(), getIns(), 0x9E, 0x9A, data, 0, data != null && data.length > 255);
		}

		@Override
		public RequestAPDU createComputeDigitalSignature(byte[] hash, int onCard) {
			// Any onCard value other than 0 sends no data, so the card signs a hash it already
			// holds, for example one sent with createHashUpload.
			if (onCard != 0) {
				return new RequestAPDU(getCla(), getIns(), 0x9E, 0x9A, null, 0, false);
			}
			return createComputeDigitalSignature(hash);
		}

		@Override
		public RequestAPDU createDecipher(byte[] cipher, int paddingIndicator, int onCard) {
			// The padding indicator comes before the cryptogram. A 256-byte cryptogram gives 257
			// bytes of data and so needs extended length.
			byte[] data = concat(new byte[] { (byte) paddingIndicator }, cipher);
			return new RequestAPDU(getCla(), getIns(), 0x80, 0x86, data, 0, data.length > 255);
		}

		@Override
		public RequestAPDU createHashUpload(byte[] hash) {
			// The hash is wrapped in tag 90 and sent with P1 90 and P2 A0, without Le.
			return new RequestAPDU(getCla(), getIns(), 0x90, 0xA0, tlv(0x90, hash), false);
		}

		@Override
		public RequestAPDU createVerifyCertificate(byte[] certificate) {
			// P2 BE with the certificate as raw data. Extended length is used above 255 bytes, and
			// certificate must not be null.
			return new RequestAPDU(getCla(), getIns(), 0x00, 0xBE, certificate, certificate.length > 255);
		}

		@Override
		public Class getCommandType() {
			return ICmdPerformSecurityOperation.class;
		}

		@Override
		public int getIns() {
			return 0x2A;
		}
	}

	/** READ BINARY */
	public static class ReadBinary extends AbstractCmd implements ICmdReadBinary {

		@Override
		public RequestAPDU create(CardFileId fileId, int offset, int le) {
			// A short file id with an offset under 256 uses the SFI form. For example, SFI 0x1D
			// and offset 0x10 give P1 0x9D and P2 0x10.
			if (fileId != null && fileId.isShort() && offset < 256) {
				return new RequestAPDU(getCla(), getIns(), 0x80 | (fileId.getShortId() & 0x1F), offset, le,
						le > 256);
			}
			// Without the SFI form, the offset takes 15 bits, with bit 8 of P1 cleared. For
			// example, 0x1234 gives P1 12 and P2 34. Le over 256 switches to extended length.
			return new RequestAPDU(getCla(), getIns(), (offset >> 8) & 0x7F, offset & 0xFF, le, le > 256);
		}

		@Override
		public Class getCommandType() {
			return ICmdReadBinary.class;
		}

		@Override
		public int getIns() {
			return 0xB0;
		}
	}

	/** READ RECORD */
	public static class ReadRecord extends AbstractCmd implements ICmdReadRecord {

		@Override
		public RequestAPDU create(CardFileId fileId, int recordNo, int le) {
			// P2 low bits 100 mean that P1 holds the record number. A short id goes into bits 8–4,
			// so SFI 0x02 gives P2 0x14, and with no short id P2 is 0x04, meaning the current EF.
			int p2 = fileId != null && fileId.isShort() ? ((fileId.getShortId() & 0x1F) << 3) | 0x04 : 0x04;
			return new RequestAPDU(getCla(), getIns(), recordNo, p2, le, le > 256);
		}

		@Override
		public Class getCommandType() {
			return ICmdReadRecord.class;
		}

		@Override
		public int getIns() {
			return 0xB2;
		}
	}

	/** RESET RETRY COUNTER */
	public static class ResetRetryCounter extends AbstractCmd implements ICmdResetRetryCounter {

		@Override
		public RequestAPDU create(int reference) {
			// The ResetRetryCounter builders select their mode by P1: 00 sends resetting code plus
			// new value, 01 the code only, 02 the new value only, and 03 neither.
			return new RequestAPDU(getCla(), getIns(), 0x03, reference, null, false);
		}

		@Override
		public RequestAPDU create(int reference, byte[] resettingCode, byte[] newData) {
			// Null parts are dropped by concat, so with both null the data field is empty.
			return new RequestAPDU(getCla(), getIns(), 0x00, reference, concat(resettingCode, newData), false);
		}

		@Override
		public RequestAPDU createWithNewReferenceData(int reference, byte[] newData) {
			return new RequestAPDU(getCla(), getIns(), 0x02, reference, newData, false);
		}

		@Override
		public RequestAPDU createWithResettingCode(int reference, byte[] resettingCode) {
			return new RequestAPDU(getCla(), getIns(), 0x01, reference, resettingCode, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdResetRetryCounter.class;
		}

		@Override
		public int getIns() {
			return 0x2C;
		}
	}

	/** SELECT */
	public static class Select extends AbstractCmd implements ICmdSelect {

		@Override
		public CardFileInfo createCardFileInfo(ResponseAPDU response) {
			// Returns null rather than failing: for no response, no data, a top-level tag that is
			// not FCP 62, or a parse failure.
			if (response == null || !response.hasData()) {
				return null;
			}
			try {
				byte[] data = response.getData();
				TlvElement element = Iso7816BerElement.parseElement(data, 0, data.length);
				if (element == null || element.getIdentifier() != FCP.TAG) {
					return null;
				}
				return new FCPbasedFileInfo(new FCP(element));
			} catch (IOException | RuntimeException e) {
				return null;
			}
		}

		@Override
		public RequestAPDU createSelectAny(CardFileId fileId, int resultType) {
			return select(0x00, resultType, fileId.getBytes());
		}

		@Override
		public RequestAPDU createSelectChildDf(CardFileId fileId, int resultType) {
			return select(0x01, resultType, fileId.getBytes());
		}

		@Override
		public RequestAPDU createSelectChildEf(CardFileId fileId, int resultType) {
			return select(0x02, resultType, fileId.getBytes());
		}

		@Override
		public RequestAPDU createSelectDfName(CardFileName fileName, int resultType) {
			return select(0x04, resultType, fileName.getBytes());
		}

		@Override
		public RequestAPDU createSelectMf(int resultType) {
			// Selects the MF by its file identifier with P1 00, the same as createSelectAny.
			return select(0x00, resultType, CardFileId.MF.getBytes());
		}

		@Override
		public RequestAPDU createSelectParent(int resultType) {
			// P1 03 selects the parent DF and sends no data.
			return select(0x03, resultType, null);
		}

		@Override
		public Class getCommandType() {
			return ICmdSelect.class;
		}

		@Override
		public int getIns() {
			return 0xA4;
		}

		@Override
		public int getResultType(boolean withInfo) {
			// 0x04 asks for the FCP, and 0x0C asks for no response data.
			return withInfo ? 0x04 : 0x0C;
		}

		protected RequestAPDU select(int p1, int p2, byte[] data) {
			// Le 0 is sent only when a response is expected. For 0x0C, Le is -1, matching the
			// no-data answer.
			return new RequestAPDU(getCla(), getIns(), p1, p2, data, p2 == 0x0C ? -1 : 0, false);
		}
	}

	/** UPDATE BINARY */
	public static class UpdateBinary extends AbstractCmd implements ICmdUpdateBinary {

		@Override
		public RequestAPDU create(CardFileId fileId, int offset, byte[] content) {
			// Same P1/P2 rules as ReadBinary: the SFI form below offset 256, otherwise a 15-bit
			// offset. The data is not split across commands.
			if (fileId != null && fileId.isShort() && offset < 256) {
				return new RequestAPDU(getCla(), getIns(), 0x80 | (fileId.getShortId() & 0x1F), offset, content,
						false);
			}
			return new RequestAPDU(getCla(), getIns(), (offset >> 8) & 0x7F, offset & 0xFF, content, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdUpdateBinary.class;
		}

		@Override
		public int getIns() {
			return 0xD6;
		}
	}

	/** UPDATE RECORD */
	public static class UpdateRecord extends AbstractCmd implements ICmdUpdateRecord {

		@Override
		public RequestAPDU create(CardFileId fileId, int recordNo, byte[] content) {
			// P2 is built as for ReadRecord, with P1 holding the record number.
			int p2 = fileId != null && fileId.isShort() ? ((fileId.getShortId() & 0x1F) << 3) | 0x04 : 0x04;
			return new RequestAPDU(getCla(), getIns(), recordNo, p2, content, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdUpdateRecord.class;
		}

		@Override
		public int getIns() {
			return 0xDC;
		}
	}

	/** VERIFY */
	public static class Verify extends AbstractCmd implements ICmdVerify {

		@Override
		public RequestAPDU create(int reference) {
			// Sends VERIFY with no data. Under ISO 7816-4 this asks for the reference's
			// verification status rather than checking a value.
			return new RequestAPDU(getCla(), getIns(), 0x00, reference, null, false);
		}

		@Override
		public RequestAPDU create(int reference, byte[] data) {
			return new RequestAPDU(getCla(), getIns(), 0x00, reference, data, false);
		}

		@Override
		public Class getCommandType() {
			return ICmdVerify.class;
		}

		@Override
		public int getIns() {
			return 0x20;
		}
	}
}
