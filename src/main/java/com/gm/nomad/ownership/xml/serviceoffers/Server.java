/*
 * Maps a server element for Simple XML: a port attribute read as an int, plus required host and
 * security elements; any one missing makes reading fail.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Server of a Configuration: the port attribute, the host and its Security element, all required.
 */
public class Server {

    @Attribute
    private int port;

    @Element
    private String host;

    @Element
    private Security security;
}
