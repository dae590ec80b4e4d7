package com.rentatix.security.method.ers.validation;

/**
 * TODO
 */
public class EvidenceRecordContainerValidator  {
}
