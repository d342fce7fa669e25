/*
 * Maps an error reply for Simple XML: errorCode must be present in the srns namespace or reading
 * fails, while errorDesc may be missing and then stays null.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Error part of a service response: the error code and its description, in the srns namespace.
 */
@Root
public class ErrorResponse {
    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String errorCode;

    @Element(required = false)
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String errorDesc;
}
