/*
 * Event payload that BrandApi posts on EventBus; it holds the given list without copying it.
 */
package com.zaldarex.dimmi.carselection;

import com.zaldarex.dimmi.model.BrandModel;

import java.util.List;

public class Brands {

    private List<BrandModel> mBrands;

    public Brands(List<BrandModel> brands) {
        mBrands = brands;
    }

    public List<BrandModel> get() {
        return mBrands;
    }
}
