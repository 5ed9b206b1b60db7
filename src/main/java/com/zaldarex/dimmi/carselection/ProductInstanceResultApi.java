package com.zaldarex.dimmi.carselection;

import com.zaldarex.dimmi.api.result.ResultApi;

/**
 * Reply to inserting or updating a customer's car: the car's api id and that of its first
 * mileage.
 */
public class ProductInstanceResultApi extends ResultApi<ProductInstanceResultApi.Content> {

    public static class Content {
        private int productInstanceId;
        private int mileageId;

        public int getProductInstanceId() {
            return productInstanceId;
        }

        public int getMileageId() {
            return mileageId;
        }
    }
}
