/*
 * Simple XML mapping of a wrapped, required list of Entry elements, returned as the list that was
 * read.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class PropertyList {

    @ElementList
    private List<Entry> list;

    public List<Entry> getProperties() {
        return list;
    }
}
