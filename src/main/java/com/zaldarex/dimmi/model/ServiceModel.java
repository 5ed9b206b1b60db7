package com.zaldarex.dimmi.model;

/**
 * A bookable service of the store, grouped under a category.
 */
public class ServiceModel extends AbstractEntity {

    private String title;
    private String category;
    private int categoryId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The services spinner shows the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
