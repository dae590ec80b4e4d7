/*
 * SecurityManager subclass in which every overridden check returns without throwing, so none of
 * these checks ever refuses an operation. getSecurityContext and getThreadGroup keep their
 * inherited behavior.
 */
package de.obvara.jnicallin;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

/**
 * A security manager that permits everything.
 * 
 * 
 */
public class NullSecurityManager extends SecurityManager {
	@Override
	public void checkAccept(String host, int port) {
	}

	@Override
	public void checkAccess(Thread g) {
	}

	@Override
	public void checkAccess(ThreadGroup g) {
	}

	@Override
	public void checkConnect(String host, int port, Object context) {
	}

	@Override
	public void checkConnect(String host, int port) {
	}

	@Override
	public void checkCreateClassLoader() {
	}

	@Override
	public void checkDelete(String file) {
	}

	@Override
	public void checkExec(String cmd) {
	}

	/**
	 * System.exit is never blocked by this manager.
	 */
	@Override
	public void checkExit(int status) {
	}

	@Override
	public void checkLink(String lib) {
	}

	@Override
	public void checkListen(int port) {
	}

	@Override
	public void checkMulticast(InetAddress maddr, byte ttl) {
	}

	@Override
	public void checkMulticast(InetAddress maddr) {
	}

	/**
	 * No restricted-package check is made when classes in any package are accessed.
	 */
	@Override
	public void checkPackageAccess(String pkg) {
	}

	@Override
	public void checkPackageDefinition(String pkg) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}

	/**
	 * In SecurityManager, the inherited check methods route through checkPermission, so leaving
	 * this empty also lets through any check that is not overridden here.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPrintJobAccess() {
	}

	@Override
	public void checkPropertiesAccess() {
	}

	@Override
	public void checkPropertyAccess(String key) {
	}

	@Override
	public void checkRead(FileDescriptor fd) {
	}

	@Override
	public void checkRead(String file, Object context) {
	}

	@Override
	public void checkRead(String file) {
	}

	@Override
	public void checkSecurityAccess(String target) {
	}

	@Override
	public void checkSetFactory() {
	}

	@Override
	public void checkWrite(FileDescriptor fd) {
	}

	@Override
	public void checkWrite(String file) {
	}

	/**
	 * Inherited behavior: returns the caller's current access control context.
	 */
	@Override
	public Object getSecurityContext() {
		return super.getSecurityContext();
	}

	/**
	 * Inherited behavior: returns the calling thread's own thread group.
	 */
	@Override
	public ThreadGroup getThreadGroup() {
		return super.getThreadGroup();
	}

}
