/*
 * Drives the flex calculator through typed prices and checks what it shows: the formatted field
 * text, which of the two result containers is visible, and the fuel labels and price inside them.
 * A fresh activity is built before each test, so no typed state carries over between tests. The
 * cases pin the rule that ethanol wins up to exactly 70% of the gasoline price. They also check
 * that a single price yields the other fuel's break-even price.
 */
package com.zaldarex.dimmi.flexcalculator;

import android.view.View;
import android.widget.TextView;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.system.customcontrols.ValueEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.NumberFormat;

import static org.junit.Assert.assertEquals;

/**
 * The flex calculator as the dashboard opens it, driven by typing prices into its two fields.
 */
public class FlexCalculatorActivityTest extends AppTestCase {

    /**
     * Rebuilt by open() before every test, so each test starts with both fields at zero.
     */
    private FlexCalculatorActivity mActivity;

    @Before
    public void open() {
        // setup() runs the activity through create, start and resume, so its views and text
        // watchers exist before any typing.
        mActivity = Robolectric.buildActivity(FlexCalculatorActivity.class).setup().get();
    }

    /** Types digits one by one, as the keyboard does; the field fills the cents first. */
    private void type(int fieldId, String digits) {
        // Appending one character at a time fires the field's watcher once per keystroke; typing
        // "500" then reads back as "5.00".
        ValueEditText field = mActivity.findViewById(fieldId);
        for (char digit : digits.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Hidden containers are compared against INVISIBLE, not GONE, so a layout that hid them with
     * GONE would fail these checks.
     */
    private void assertShown(boolean bestChoice, boolean equivalentPrice) {
        assertEquals(bestChoice ? View.VISIBLE : View.INVISIBLE,
                mActivity.findViewById(R.id.best_choice_container).getVisibility());
        assertEquals(equivalentPrice ? View.VISIBLE : View.INVISIBLE,
                mActivity.findViewById(R.id.equivalent_price_container).getVisibility());
    }

    /**
     * 3.50 / 5.00 = 0.70 sits exactly on the limit, and the ethanol label still wins.
     */
    @Test
    public void ethanolUpToSeventyPercentOfGasolineIsTheBestChoice() {
        // Exactly 70% still counts for ethanol.
        type(R.id.gasoline_price_edit_text, "500");
        type(R.id.ethanol_price_edit_text, "350");

        assertEquals("5.00", text(R.id.gasoline_price_edit_text));
        assertEquals("3.50", text(R.id.ethanol_price_edit_text));
        assertShown(true, false);
        assertEquals("Etanol", text(R.id.fuel_type_text_view));
    }

    /**
     * 3.60 / 5.00 = 0.72 is above 0.70, so gasoline wins; ethanol is typed first here, so the
     * result does not depend on which field was filled first.
     */
    @Test
    public void gasolineIsTheBestChoiceWhenEthanolCostsMoreThanSeventyPercent() {
        type(R.id.ethanol_price_edit_text, "360");
        type(R.id.gasoline_price_edit_text, "500");

        assertShown(true, false);
        assertEquals("Gasolina", text(R.id.fuel_type_text_view));
    }

    /**
     * With only gasoline at 5.00, the equivalent ethanol price is 5.00 × 0.70 = 3.50, formatted
     * with the default locale's currency format.
     */
    @Test
    public void gasolinePriceAloneShowsTheEquivalentEthanolPrice() {
        type(R.id.gasoline_price_edit_text, "500");

        assertShown(false, true);
        assertEquals("Etanol", text(R.id.equivalent_fuel_type_text_view));
        assertEquals(NumberFormat.getCurrencyInstance().format(3.50), text(R.id.equivalent_fuel_price_text_view));
        assertEquals("Abaixo desse preço, compensa mais do que Gasolina.",
                text(R.id.equivalent_other_fuel_type_text_view));
    }

    /**
     * The reverse case: 3.50 / 0.70 = 5.00 is the gasoline price at which both fuels break even.
     */
    @Test
    public void ethanolPriceAloneShowsTheEquivalentGasolinePrice() {
        type(R.id.ethanol_price_edit_text, "350");

        assertShown(false, true);
        assertEquals("Gasolina", text(R.id.equivalent_fuel_type_text_view));
        assertEquals(NumberFormat.getCurrencyInstance().format(5.00), text(R.id.equivalent_fuel_price_text_view));
        assertEquals("Abaixo desse preço, compensa mais do que Etanol.",
                text(R.id.equivalent_other_fuel_type_text_view));
    }

    @Test
    public void noPriceShowsNeitherResult() {
        // An untouched field already shows zero in cents form.
        assertEquals("0.00", text(R.id.gasoline_price_edit_text));
        assertShown(false, false);

        // A price typed and then cleared at once (select all, delete) reads zero and hides the
        // result again.
        type(R.id.gasoline_price_edit_text, "500");
        ((ValueEditText) mActivity.findViewById(R.id.gasoline_price_edit_text)).getText().clear();

        // Clearing the whole text at once makes the field rewrite itself back to "0.00", not leave
        // it empty.
        assertEquals("0.00", text(R.id.gasoline_price_edit_text));
        assertShown(false, false);
    }
}
