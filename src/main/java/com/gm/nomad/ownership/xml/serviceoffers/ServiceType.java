/*
 * Simple XML mapping of a service type with two srns-prefixed text children, a code and a
 * description, each with a getter and setter.
 */
package com.gm.nomad.ownership.xml.serviceoffers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class ServiceType {
    /**
     * Required, so a service type element that lacks dbCode or desc fails to deserialize.
     */
    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String dbCode;

    @Element
    @Namespace(reference = "http://xmlns.oracle.com/ServiceResponse", prefix = "srns")
    private String desc;

    public String getDbCode() {
        return dbCode;
    }

    public void setDbCode(String dbCode) {
        this.dbCode = dbCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
