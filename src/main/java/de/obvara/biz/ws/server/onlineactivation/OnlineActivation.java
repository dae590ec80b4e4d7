package de.obvara.biz.ws.server.onlineactivation;

/**
 * TODO
 */
public interface OnlineActivation {

}
