/*
 * Serializable node of a location tree that refers to its parent through the parent id string,
 * with string constants spelling the four field names. Nodes compare equal by id and name, and
 * cloneNode gives a separate copy.
 */
package com.pelvolia.xdate.Entity;

import java.io.Serializable;

/**
 * 
 * Node class for location hierarchy data structure
 * 
 *
 */
public class LocationNode implements Serializable {

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String PARENT = "parent";
    public final static String ISO = "iso";

    /**
     * The fields start as empty strings, so equals and hashCode can call methods on them when no
     * constructor values are given.
     */
    public String id = "";

    public String name = "";

    public String parent = "";

    public String iso = "";

    public boolean isSelected = false;

    public LocationNode() {

    }

    public LocationNode(String id, String name, String parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    public LocationNode cloneNode() {

        // isSelected is not copied, so the copy starts unselected.
        LocationNode result = new LocationNode(this.id, this.name, this.parent);
        result.iso = this.iso;

        return result;
    }

    public boolean equals(Object o) {
        boolean isEquals = false;
        if (o != null && o instanceof LocationNode) {
            LocationNode node = (LocationNode) o;
            if (id.equals(node.id) && name.equals(node.name))
                isEquals = true;
        }
        return isEquals;
    }

    public int hashCode() {
        return id.hashCode() + name.hashCode() + parent.hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("location node(id:").append(id).append(" name:").append(name).append(")");
        return sb.toString();
    }

}
