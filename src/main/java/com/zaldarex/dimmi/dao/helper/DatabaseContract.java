/*
 * Holds the table and column names that the schema SQL and the data access code share, so both
 * refer to the same strings. The top-level constants each name one table. The nested interfaces
 * pair a table name with its column names. Interface fields are implicitly public static final, so
 * every value here is a compile-time constant.
 */
package com.zaldarex.dimmi.dao.helper;

public interface DatabaseContract {
    String USER_TABLE = "users";
    String STORE_TABLE = "stores";
    String SERVICE_CATEGORY_TABLE = "service_categories";
    String SCHEDULE_TABLE = "schedules";
    /**
     * The oil change table's columns are snake_case (api_id, mileage_id), unlike the camelCase
     * columns of the other tables.
     */
    String OIL_CHANGE_TABLE = "oil_change";
    String OIL_LEVEL_LOG_TABLE = "product_instance_oil_level";
    String WATER_LEVEL_LOG_TABLE = "product_instance_water_level";
    String TIRE_PRESSURE_LOG_TABLE = "product_instance_tire_pressure";
    String FUEL_LOG_TABLE = "product_instance_fuel_log";
    String IMAGES_TABLE = "images";
    String OCCURRENCES_TABLE = "occurrences";
    String SURVEYS = "surveys";
    String PRODUCT_INSTANCE_MILEAGE_TABLE = "product_instance_mileage";

    /**
     * These strings must match the column names in the products CREATE TABLE statement in
     * Migrations.
     */
    interface CarModels {
        String TABLE = "products";
        String ID = "id";
        String API_ID = "apiId";
        String BRAND_ID = "brandId";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String BRAND = "brand";
    }

    interface CustomerCars {
        String TABLE = "product_instances";
        String ID = "id";
        String API_ID = "apiId";
        String PRODUCT_ID = "productId";
        String PLATE = "plate";
        String YEAR = "year";
        String COLOR = "color";
        /**
         * The constant name says API id, but the column it names is productVariationId, as the
         * schema declares it.
         */
        String PRODUCT_VARIATION_API_ID = "productVariationId";
        String VIN = "vin";

    }

    interface Variations {
        String TABLE = "variations";
        String ID = "id";
        String API_ID = "apiId";
        String PRODUCT_ID = "productId";
        String NAME = "name";
    }

}
