package com.rentatix.claptz.common.processor;

/**
 * TODO
 */
public class ProcessorCallInstanceSpec {

}
