/*
 * Holds a name and an untyped value in two public, freely writable fields.
 */
package com.pelvolia.xdate.Entity;

public class MetaData {
    public String name;
    public Object value;

    public MetaData() {

    }

    public MetaData(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
