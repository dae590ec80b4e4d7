package de.obvara.biz.ws.server.onlineactivation;

/**
 * TODO
 */
public class OnlineActivationException extends Exception {

}
