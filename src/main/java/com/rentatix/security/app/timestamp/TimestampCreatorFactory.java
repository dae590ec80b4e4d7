package com.rentatix.security.app.timestamp;

/**
 * TODO
 */
public class TimestampCreatorFactory  {
}
