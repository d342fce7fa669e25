/*
 * Maps one keyed property for Simple XML: the key attribute is required, and the element's text
 * becomes the value.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One property of a PropertyList: its key attribute and its text.
 */
@Root
public class Entry {

    @Attribute
    private String key;

    @Text
    private String value;
}
