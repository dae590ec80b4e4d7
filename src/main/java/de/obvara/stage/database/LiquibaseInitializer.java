/*
 * Runs a Liquibase update against the DataSource that raised an event. The event comes from the
 * "jEvent" argument, and the "changeLog" and "contexts" arguments default to null when absent.
 * Liquibase or SQL errors are rethrown as a FunctorExecutionException that names the data source.
 */
package de.obvara.stage.database;

import de.obvara.jpa.common.LiquibaseTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.yalf.api.ILogger;

import java.sql.SQLException;

import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;

public class LiquibaseInitializer implements IFunctor<Object> {

	private final static ILogger Log = PACKAGE.Log;

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IArgs args = call.getArgs();
		Event event = (Event) args.get("jEvent");
		// The event's source must be a DataSource, otherwise the cast throws before any update
		// runs.
		DataSource ds = (DataSource) event.getSource();
		String changeLogFile = ArgTools.getString(args, "changeLog", null);
		String contexts = ArgTools.getString(args, "contexts", null);
		try {
			LiquibaseTools.updateDatabase(ds, changeLogFile, contexts);
		} catch (LiquibaseException | SQLException e) {
			throw new FunctorExecutionException("Error performing liquibase update on datasource '"
					+ ds + "': " + e.getMessage(), e);
		}
		return null;
	}

}
