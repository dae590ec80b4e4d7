package de.obvara.swt.executor;

/**
 * TODO
 */
public class DisplayAsyncExecutor {

}
