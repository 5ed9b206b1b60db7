/*
 * Covers the model-selection flow against the store server. A store with more than one brand goes
 * through BrandActivity first, a single-brand store lists its models at once, search narrows that
 * list, and a failed request closes the screen. Robolectric starts no activity on its own, so each
 * test builds the started activity itself and passes its result back with receiveResult.
 */
package com.zaldarex.dimmi.carselection;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.ProductDAO;
import com.zaldarex.dimmi.model.ProductModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarSelectionActivityTest extends GarageTestCase {

    /**
     * The list gets its adapter only after a background request returns, so callers wait for the
     * adapter before counting rows.
     */
    private static ListView loaded(ListView list) {
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Store 3 sells two brands, so selection opens BrandActivity before showing any model. The
     * first half checks that backing out of the brand screen finishes the selection too.
     */
    @Test
    public void multiBrandStorePicksBrandFirst() throws Exception {
        register(3);
        // Backing out of the brands closes the selection.
        CarSelectionActivity left = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        Intent brandIntent = nextStarted(left);
        BrandActivity brands = Robolectric.buildActivity(BrandActivity.class, brandIntent).setup().get();
        brands.onBackPressed();
        // Hands the brand screen's result code and Intent to the selection's onActivityResult, as
        // the system would once the brand screen closes.
        shadowOf(left).receiveResult(brandIntent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertTrue(left.isFinishing());

        CarSelectionActivity selection = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        brandIntent = nextStarted(selection);
        assertEquals(BrandActivity.class.getName(), brandIntent.getComponent().getClassName());
        brands = Robolectric.buildActivity(BrandActivity.class, brandIntent).setup().get();
        ListView brandList = loaded(brands.findViewById(R.id.brand_list));
        assertEquals(2, brandList.getCount());
        assertEquals("Lince Corvo", brandList.getItemAtPosition(0) + " " + brandList.getItemAtPosition(1));

        // Picking position 1 (Corvo) finishes the brand screen with RESULT_BRAND_SELECTED. After
        // the result is handed over, only that brand's models are listed: one, Corvo Picape.
        shadowOf(brandList).performItemClick(1);
        assertTrue(brands.isFinishing());
        assertEquals(BrandActivity.RESULT_BRAND_SELECTED, shadowOf(brands).getResultCode());
        shadowOf(selection).receiveResult(brandIntent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        ListView products = loaded(selection.findViewById(R.id.list_view));
        assertEquals(1, products.getCount());
        assertEquals("Corvo Picape", ((ProductModel) products.getItemAtPosition(0)).getTitle());
    }

    /**
     * Store 2 has a single brand, so no brand screen appears. Its two models are listed and also
     * stored through ProductDAO.
     */
    @Test
    public void listsSearchesAndPicksStoreBrandModels() throws Exception {
        register(2);
        CarSelectionActivity selection = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        ListView products = loaded(selection.findViewById(R.id.list_view));
        assertEquals(2, products.getCount());
        assertEquals(2, new ProductDAO(app).findAll().size());

        // The lowercase query "hatch" still finds "Lince Hatch". The filtering is asynchronous,
        // which is why the count is polled.
        search(selection, "hatch");
        waitFor(() -> products.getCount() == 1);
        // The row is built through getView just to read its title, since the list has laid out no
        // child views.
        TextView title = products.getAdapter().getView(0, null, products).findViewById(R.id.car_title_text_view);
        assertEquals("Lince Hatch", title.getText().toString());

        shadowOf(products).performItemClick(0);
        Intent details = nextStarted(selection);
        assertEquals(CarDetailsActivity.class.getName(), details.getComponent().getClassName());
        ProductModel picked = (ProductModel) details.getSerializableExtra(CarDetailsActivity.EXTRA_CAR_MODEL);
        assertEquals("Lince Hatch 1.0", picked.getTitle() + " " + picked.getModelVariations().get(121));
    }

    /**
     * With the server stopped before the screen is built, the model request fails, so the screen
     * shows the no-connection toast and finishes on its own.
     */
    @Test
    public void unreachableServerClosesSelection() throws Exception {
        register(2);
        server.stop();
        CarSelectionActivity selection = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        waitFor(selection::isFinishing);
        assertEquals(selection.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
