/*
 * Simple XML mapping of a security element with a required boolean ssl attribute and a required
 * keyStore child text.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Security {

    @Element
    private String keyStore;

    @Attribute
    private boolean ssl;

    public boolean isSSL() {
        return ssl;
    }

    public String getKeyStore() {
        return keyStore;
    }
}
