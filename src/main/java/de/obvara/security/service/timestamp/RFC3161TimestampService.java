package de.obvara.security.service.timestamp;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.common.DeclarationTools;

import java.io.IOException;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.tsp.TimeStampRequest;

/**
 * Scripted service whose document declarations are acquired for each wrapped request and released
 * after it. The request content is an RFC 3161 query; its imprint is timestamped by the device of
 * "timestampServiceName" and the answer is the RFC 3161 response.
 */
public class RFC3161TimestampService extends ScriptedService {

	public RFC3161TimestampService() {
	}

	public RFC3161TimestampService(IFactory factory) {
		super(factory);
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		IServiceRequest r = super.createWrappedRequest(request);
		// the timestamp creator reads the device and the query's imprint under its own names
		IArgs args = r.getArgs();
		if (!args.isDefined("timestampDevice")) { //$NON-NLS-1$
			args.put("timestampDevice", args.get("timestampServiceName")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!args.isDefined("digest") && args.get("content") instanceof byte[]) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				TimeStampRequest query = new TimeStampRequest((byte[]) args.get("content")); //$NON-NLS-1$
				args.put("digest", DigestTools.createDigest(query.getMessageImprintDigest())); //$NON-NLS-1$
				args.put("nonce", query.getNonce()); //$NON-NLS-1$
			} catch (IOException e) {
				throw new ServiceException(e);
			}
		}
		// Acquire runs after the superclass has built the wrapped request, so it acts on the final
		// request object.
		ServiceDocumentTools.applyDocumentDeclarationAcquire(r);
		return r;
	}

	@Override
	protected Object basicInvoke(IServiceRequest request) throws ServiceException {
		Object result = super.basicInvoke(request);
		if (!(result instanceof ITimestamp)) {
			return result;
		}
		try {
			return new TimeStampResp(new PKIStatusInfo(PKIStatus.granted),
					ContentInfo.getInstance(((ITimestamp) result).getEncoded())).getEncoded();
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	public String getServiceName() {
		// Reads the declared default; a fresh empty Args means no caller values take part.
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "timestampServiceName", Args.create());
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		// Release follows the superclass release, reversing the order of acquisition.
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setServiceName(String serviceName) {
		try {
			// Declaration errors are swallowed, so a failed set leaves the earlier value in place.
			declare("timestampServiceName", null, checkNotEmpty(serviceName),
					String.class);
		} catch (DeclarationException e) {
			// ignored
		}
	}
}
