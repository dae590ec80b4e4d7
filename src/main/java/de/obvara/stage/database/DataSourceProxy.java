/*
 * Provides a DataSource that forwards every method to whatever getImpl returns at that moment, so
 * a subclass can choose the delegate on each call by overriding getImpl instead of storing one.
 * The no-argument constructor leaves the stored delegate null, so either setImpl or an overriding
 * getImpl must supply one before any method is called.
 */
package de.obvara.stage.database;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public abstract class DataSourceProxy<DS extends DataSource> implements
		DataSource {

	private DS impl;

	protected DataSourceProxy() {
		super();
	}

	protected DataSourceProxy(DS impl) {
		this.impl = impl;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getImpl().getConnection();
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		return getImpl().getConnection(username, password);
	}

	/**
	 * Every forwarding method calls this once per invocation, so any cost in an override is paid
	 * on each call.
	 */
	protected DS getImpl() {
		return impl;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return getImpl().getLoginTimeout();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return getImpl().getLogWriter();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return getImpl().getParentLogger();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return getImpl().isWrapperFor(iface);
	}

	protected void setImpl(DS impl) {
		this.impl = impl;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		getImpl().setLoginTimeout(seconds);
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		getImpl().setLogWriter(out);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return getImpl().unwrap(iface);
	}

}
