/*
 * Simple XML mapping of a promotion type record with four text children, each in the srns-prefixed
 * namespace, plus a plain getter and setter for each.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class PromotionType {
    /**
     * All four elements are required, so a missing dbCode, department, desc or shortDesc makes
     * deserialization fail rather than leave that field null.
     */
    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String dbCode;

    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String department;

    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String desc;

    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String shortDesc;

    public String getDbCode() {
        return dbCode;
    }

    public void setDbCode(String dbCode) {
        this.dbCode = dbCode;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
}
