/*
 * Plain holder of a sponsor's id, logo id and name, set and read only through accessors; all three
 * start null.
 */
package com.alnovo.codehospitality.model.unguarded;

/**
 * Sponsor definition.
 */
public class Sponsor {

    private String id;
    private String logoId;
    private String name;


    public String getId() {
        return id;
    }

    public String getLogoId() {
        return logoId;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
