/*
 * Performs one XML-RPC call over HTTP POST. write serializes the method name and arguments into
 * memory, and createHttpEntity wraps those bytes according to the content type. execute then sends
 * them with a new DefaultHttpClient and parses the reply through the XmlRpcClientHandler created
 * in the constructor. Because parsing fills result and fault, execute reads them only after the
 * response is parsed, then throws an XmlRpcException for a fault or returns the result.
 */
package de.obvara.tools.xmlrpc.client;

import de.obvara.tools.xmlrpc.kernel.RawXmlWriter;
import de.obvara.tools.xmlrpc.kernel.XmlRpcException;
import de.obvara.tools.xmlrpc.kernel.XmlRpcRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * An internal helper used by the {@link XmlRpcClient} to execute the remote
 * method call.
 * 
 */
public class XmlRpcClientRequest extends XmlRpcRequest {

	private URL url;

	private boolean fault = false;

	private Object result = null;
	
	private ContentType contentType = null;
	private String username;
	private String password;

	public XmlRpcClientRequest(URL url) {
		super();
		setUrl(url);
		// The handler is given this request so its parse callbacks write result and fault here.
		setHandler(new XmlRpcClientHandler(this));
	}
	
	/**
	 * Example: text/xml gives a StringEntity built by decoding the bytes with getEncoding();
	 * application/xml gives raw bytes tagged with the type. Any other type, or a missing content
	 * type or MIME type, sends raw bytes with no type.
	 */
	public HttpEntity createHttpEntity(ByteArrayOutputStream bos) {
		if (getContentType() != null ) {
			if (getContentType().getMimeType() != null) {
				if (getContentType().getMimeType().startsWith("text")) {
					return new StringEntity(new String(bos.toByteArray(), Charset.forName(getEncoding())), getContentType());
				} else if (getContentType().getMimeType().startsWith("application")) {
					return new ByteArrayEntity(bos.toByteArray(), getContentType());
				} else {
					return new ByteArrayEntity(bos.toByteArray());
				}
			} else {
				return new ByteArrayEntity(bos.toByteArray());
			}
		} else {
			return new ByteArrayEntity(bos.toByteArray());
		}
	}

	public Object execute(String methodName, List arguments)
			throws XmlRpcException, IOException {

		HttpPost httpPost = null;
		AbstractHttpClient client = new DefaultHttpClient();
		// Credentials are set only when both are present, and are scoped to the URL's host on port
		// 443.
		if (getUsername() != null && getPassword() != null) {
			client.getCredentialsProvider().setCredentials(
				new AuthScope(getUrl().getHost(), 443),
				new UsernamePasswordCredentials(getUsername(), getPassword())
			);
		}
		
		httpPost = new HttpPost(getUrl().toString());
		HttpEntity entity = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		RawXmlWriter writer = new RawXmlWriter(bos, getEncoding());
		// The body is fully written before the try block, so a write failure escapes without
		// touching the client.
		write(writer, methodName, arguments);
		CloseableHttpResponse httpResponse = null;
		try {
			httpPost.setEntity(createHttpEntity(bos));
			httpResponse = client.execute(httpPost);
			entity = httpResponse.getEntity();

			// Any status other than 200 becomes an IOException carrying the code and the response
			// body text.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
				throw new IOException("code: "
						+ httpResponse.getStatusLine().getStatusCode()
						+ ", message: "
						+ EntityUtils.toString(httpResponse.getEntity()));
			}
			InputStream is = entity.getContent();
			// With no content stream nothing is parsed, so result and fault keep their prior
			// values.
			if (is != null) {
				parse(is);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage() == null ? e.toString() : e
					.getMessage());
		} finally {
			// The entity is consumed and the response closed whether the call succeeded or threw.
			if (entity != null) {
				EntityUtils.consume(entity);
			}
			if (httpResponse != null) {
				httpResponse.close();
			}
		}
		// The fault result must be a Map with faultString and faultCode; the code is parsed from
		// toString, so 4 and "4" both work. Any mismatch, such as a non-map, a missing key or a
		// non-numeric code, yields code 0 with the invalid-response message.
		if (isFault()) {
			Object tmp = null;
			XmlRpcException exception = null;
			try {
				Map map = (Map) result;
				tmp = map.get("faultString"); //$NON-NLS-1$
				String faultString = (String) tmp;
				tmp = map.get("faultCode"); //$NON-NLS-1$
				int faultCode = Integer.parseInt(tmp.toString());
				exception = new XmlRpcException(faultCode, faultString.trim());
			} catch (Exception ex) {
				throw new XmlRpcException(0,
						"Server returned an invalid fault response."); //$NON-NLS-1$
			}
			// Thrown outside the try, so the catch above cannot replace a well-formed fault.
			throw exception;
		}
		return getResult();
	}

	/**
	 * @return the contentType The contentType info.
	 */
	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * @return password The password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return Returns the result.
	 */
	protected Object getResult() {
		return result;
	}

	/**
	 * @return Returns the url.
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * @return username The username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return Returns the fault.
	 */
	protected boolean isFault() {
		return fault;
	}

	/**
	 * Sets a explicit content type for HTTP requests directed to the server.
	 *
	 * @param contentType The contentType to set.
	 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param fault
	 *            The fault to set.
	 */
	protected void setFault(boolean fault) {
		this.fault = fault;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param result
	 *            The result to set.
	 */
	protected void setResult(Object result) {
		this.result = result;
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	protected void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * @param username
	 *            The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Writes methodCall, methodName, then params with one param per argument; null arguments omit
	 * params entirely, while an empty list writes an empty params element.
	 */
	protected void write(RawXmlWriter writer, String methodName, List arguments)
			throws IOException {
		writer.startElement("methodCall"); //$NON-NLS-1$
		writer.startElement("methodName"); //$NON-NLS-1$
		writer.write(methodName);
		writer.endElement("methodName"); //$NON-NLS-1$

		if (arguments != null) {
			writer.startElement("params"); //$NON-NLS-1$
			for (Object aResult : arguments) {
				writer.startElement("param"); //$NON-NLS-1$
				writer.writeObject(aResult);
				writer.endElement("param"); //$NON-NLS-1$
			}
			writer.endElement("params"); //$NON-NLS-1$
		}
		writer.endElement("methodCall"); //$NON-NLS-1$
		// Flushing ensures the buffer holds the whole call before execute wraps it in an entity.
		writer.flush();
	}

}
