/*
 * Simple XML mapping for an element with a required integer id attribute and one required nested
 * Server element, both exposed read-only.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Configuration {
    @Attribute
    private int id;

    @Element
    private Server server;

    public int getIdentity() {
        return id;
    }

    public Server getServer() {
        return server;
    }
}
