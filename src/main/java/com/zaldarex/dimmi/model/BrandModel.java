package com.zaldarex.dimmi.model;

/**
 * A car brand as the api knows it.
 */
public class BrandModel extends AbstractEntity {

    private String name;

    public BrandModel(int apiId, String name) {
        setApiId(apiId);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The brand list shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
