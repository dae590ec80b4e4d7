package com.rentatix.claptz.common.processor;

/**
 * TODO
 */
public class ProcessorCall {

}
