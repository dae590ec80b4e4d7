/*
 * Builds folder monitors for the processor framework. basicCreateInstance creates a
 * FolderBasedCertificateMonitor bound to this factory, then applies a threshold and a path filter
 * taken from the creation arguments. getArgFilter turns the raw filter argument into an
 * IPathFilter.
 */
package com.rentatix.security.certstore.monitor;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.file.IPathFilter;
import de.obvara.tools.file.PathFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Arrays;

public class FolderBasedCertificateMonitorFactory extends CommonProcessorFactory<FolderBasedCertificateMonitor> {

    public final static String ID = FolderBasedCertificateMonitorFactory.class.getName();
    private static final IMessageBundle Msg = PACKAGE.Messages;

    @Override
    protected FolderBasedCertificateMonitor basicCreateInstance(IArgs args) throws ObjectCreationException {
        FolderBasedCertificateMonitor monitor = new FolderBasedCertificateMonitor(this);
        // A missing threshold argument falls back to 14.
        monitor.setThreshold(ArgTools.getInt(args, "threshold", 14));

        // Without a filter argument, the default lambda accepts every path.
        IPathFilter filter = getArgFilter(args, "filter", (c) -> true);
        monitor.setFilter(filter);

        return monitor;
    }

    /**
     * An IPathFilter argument is used as is. A nested argument set builds a PathFilter from
     * semicolon-separated patterns, so includes "a;b" adds two include patterns. Any other type
     * throws IllegalArgumentException naming the argument.
     */
    protected IPathFilter getArgFilter(IArgs args, String name, IPathFilter defaultValue) {
		Object arg = args.get(name);
		if (arg == null) {
			return defaultValue;
		}
		if (arg instanceof IPathFilter) {
			return (IPathFilter) arg;
		}
		if (arg instanceof IArgs) {
			IArgs da = (IArgs)arg;
            PathFilter filter = new PathFilter();

            String includes = ArgTools.getString(da, "includes", null);
            if (!StringTools.isEmpty(includes)) {
                    Arrays.stream(includes.split(";")).forEach(include -> {
                        filter.addInclude(include);
                    });
            }


            String excludes = ArgTools.getString(da, "excludes", null);
            if (!StringTools.isEmpty(excludes)) {
                    Arrays.stream(excludes.split(";")).forEach(exclude -> {
                        filter.addExclude(exclude);
                    });
            }

            return filter;
		}
		throw new IllegalArgumentException("Argument '" + name + "' has invalid type.");

	}

	/**
	 * Reports the class that basicCreateInstance produces.
	 */
	@Override
    public Class getResultType() {
        return FolderBasedCertificateMonitor.class;
    }
}
