/*
 * Simple XML mapping of a service response body carrying an optional srns-prefixed promotions
 * element, with an error response object held beside it.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root
@NamespaceList({
        @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "msns"),
        @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
})
public class ServiceResponse {

    // Optional, so a response without promotions still reads, and getPromotions then returns null;
    // callers check before use.
    @Element(required = false)
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private Promotions promotions;

    // Has no XML annotation, unlike promotions, and is filled through setErrorResponse.
    private ErrorResponse errorResponse;

    public Promotions getPromotions() {
        return promotions;
    }

    public void setPromotions(Promotions promotions) {
        this.promotions = promotions;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
}
