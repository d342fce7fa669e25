/*
 * Simple XML root wrapper holding a single ServiceResponse child, written with the srns prefix; it
 * binds both the msns and srns prefixes to the same namespace reference.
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
public class MobileService {
    // Required, so reading fails when the serviceResponse child is absent, unlike the optional
    // promotions element inside it.
    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    ServiceResponse serviceResponse;

    public ServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public void setServiceResponse(ServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }
}
