/*
 * Maps one feature element for Simple XML; an empty element is allowed, and getFeature then
 * returns null.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One feature line of a promotion: the text of a feature element. Table rows separate their
 * cells with "|".
 */
@Root(name = "feature")
public class Feature {

    @Text(required = false)
    private String feature;

    public String getFeature() {
        return feature;
    }
}
