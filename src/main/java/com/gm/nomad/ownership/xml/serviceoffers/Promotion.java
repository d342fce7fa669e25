/*
 * Maps one promotion element for Simple XML. Start date, end date and layout style are required,
 * so a promotion lacking any of them fails to read; the feature list and both legal fields may be
 * absent.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * One promotion of the offers response, read in the srns namespace. layoutStyle "2" shows the
 * features as a list, "3" as a table. Dates are yyyy-MM-dd.
 */
@Root(name = "promotion")
public class Promotion {
    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String startDate;

    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String endDate;

    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String layoutStyle;

    /**
     * Starts as an empty Features object, which Simple keeps when the element is missing, so
     * getFeatures does not return null for an absent list.
     */
    @Element(required = false)
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private Features features = new Features();

    /**
     * The legal fields have no initial value, so their getters return null when the elements are
     * absent.
     */
    @Element(required = false)
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String legalField1;

    @Element(required = false)
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String legalField2;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public Features getFeatures() {
        return features;
    }

    public String getLegalField1() {
        return legalField1;
    }

    public String getLegalField2() {
        return legalField2;
    }
}
