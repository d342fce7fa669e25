/*
 * Simple XML mapping of an srns-prefixed promotions element carrying an optional count attribute
 * and any number of promotion children placed directly under it.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
@Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
public class Promotions {

    /**
     * Kept as the raw attribute string and never compared with the size of the list.
     */
    @Attribute(required = false)
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String count;

    /**
     * Starts as an empty list, and add appends to this same list that getPromotions returns.
     */
    @ElementList(inline = true, name = "promotion", required = false)
    private List<Promotion> list = new ArrayList<Promotion>();

    public List<Promotion> getPromotions() {
        return list;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void add(Promotion promotion) {
        list.add(promotion);
    }
}
