/*
 * Simple XML mapping of an element holding one required featureContent child text, which is read
 * and replaced through its getter and setter.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class FeatureContents {

    @Element
    private String featureContent;

    public String getFeatureContent() {
        return featureContent;
    }

    public void setFeatureContent(String featureContent) {
        this.featureContent = featureContent;
    }

}
