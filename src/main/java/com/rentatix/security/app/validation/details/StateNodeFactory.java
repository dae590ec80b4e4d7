package com.rentatix.security.app.validation.details;

/**
 * TODO
 */
public class StateNodeFactory  {
}
