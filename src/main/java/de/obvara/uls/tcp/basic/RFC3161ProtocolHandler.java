package de.obvara.uls.tcp.basic;

import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.http.HttpRequestHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RFC3161ProtocolHandler implements ITCPProtocolHandler {

	@Override
	public ULSServletRequest createRequest(TCPEvent event) {
		return new DefaultTCPServletRequest(event) {
			/**
			 * The RFC3161 Protocol specifies an additional preamble to any
			 * binary message. It starts with an integer, which specifies the
			 * length of the rest of the message (and includes the optional
			 * message type byte). Then there is the optional message type byte.
			 * 
			 */
			@Override
			protected void readPreamble(InputStream inputStream, HttpRequestHeader h) throws IOException {
				DataInputStream dis = new DataInputStream(inputStream);
				// Four-byte big-endian length; it counts the type byte, so a value of 1 means an
				// empty body.
				int len = dis.readInt();
				// A length below 1 cannot even hold the type byte.
				if (len < 1) {
					throw new IOException("expected 1 flag byte");
				}
				// the message length includes the message type byte!
				// so, if this len is 1, this means no more date!
				byte typeCode = (byte) (dis.readByte() & 0xff);
				// Only type 0 is accepted; any other type ends the request with an IOException.
				if (typeCode != 0) {
					throw new IOException("unsupported message type: " + typeCode);
				}
				// Body length excludes the type byte, e.g. a length field of 120 gives a content
				// length of 119.
				h.putIntHeader("content-length", len - 1);
				h.putHeader("Content-Type", "application/timestamp-query");
			}

		};
	}

	@Override
	public ULSServletResponse createResponse(TCPEvent event) {
		return new DefaultTCPServletResponse(event) {

			/**
			 * The body is held until the response ends, so the frame length counts what follows.
			 */
			private final ByteArrayOutputStream body = new ByteArrayOutputStream();

			@Override
			protected OutputStream createRawStream() throws IOException {
				return body;
			}

			/**
			 * This length is the length of the rest of the response. So we have
			 * to add 1 byte, because of the type byte (which we choose to be
			 * other than 0)
			 */

			@Override
			protected void basicWritePreamble(OutputStream os) throws IOException {
				// written with the whole body in terminate()
			}

			@Override
			public void terminate() {
				super.terminate();
				try {
					DataOutputStream dos = new DataOutputStream(getConnection().getOutput());
					// Body length plus the type byte, e.g. a 300-byte response is framed with 301.
					int outlen = body.size() + 1;
					byte typebyte = 5;
					dos.writeInt(outlen);
					// Must follow the length int directly, matching the request framing of int then
					// type byte.
					dos.writeByte(typebyte);
					body.writeTo(dos);
					dos.flush();
				} catch (IOException e) {
					// the client is gone
				}
			}

		};
	}

}
