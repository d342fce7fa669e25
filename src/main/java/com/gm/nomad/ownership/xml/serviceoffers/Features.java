/*
 * Simple XML mapping that collects feature elements placed directly under the root, with no
 * wrapping list element.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Features {

    /**
     * Optional, so a document with no feature children still reads without error.
     */
    @ElementList(inline = true, name = "feature", required = false)
    private List<Feature> list = new ArrayList<Feature>();

    public List<Feature> getFeatures() {
        return list;
    }

    public void add(Feature feature) {
        list.add(feature);
    }
}
