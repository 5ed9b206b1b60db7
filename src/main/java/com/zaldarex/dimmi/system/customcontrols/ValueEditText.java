/*
 * Keeps an EditText's text formatted as a fixed-point number, optionally prefixed by the currency
 * symbol of the default locale. The constructor reads the precision and currency flag from XML
 * attributes and then installs a text watcher that rewrites the text on every change using those
 * two fields. getNumber parses the shown text back into a float, and setNumber writes a float that
 * the watcher then reformats.
 */
package com.zaldarex.dimmi.system.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaldarex.dimmi.R;

import java.util.Currency;
import java.util.Locale;

public class ValueEditText extends EditText {

    private int mPrecision;
    private boolean mIsCurrency;

    public ValueEditText(final Context context,
                         final AttributeSet attrs) {
        super(context, attrs);

        TypedArray configuration = context.getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.ValueEditText,
                        0, 0);
        try {
            // Precision defaults to 2 and currency to false.
            this.mPrecision = configuration.getInteger(R.styleable.ValueEditText_precision, 2);
            this.mIsCurrency = configuration.getBoolean(R.styleable.ValueEditText_showCurrency, false);
        } finally {
            configuration.recycle();
        }

        // Installed only after both fields are set, so the first reformat already uses the
        // configured precision and currency flag.
        buildMaskSystem();
    }

    private void buildMaskSystem() {
        this.addTextChangedListener(new OnChangeTextWatcher() {
            @Override
            public void onTextChanged(
                    final CharSequence s,
                    final int start,
                    final int before,
                    final int count) {

                if (s != null) {
                    // Every non-digit, including grouping, the decimal separator and the currency
                    // symbol, is dropped, so the whole text is read again as one run of digits:
                    // with precision 2, typing 1, 2, 3 gives 123, shown as 1.23.
                    String onlyNumbers = s.toString().replaceAll("\\D", "");
                    StringBuilder format = new StringBuilder();
                    if (mIsCurrency) {
                        Currency currency = Currency.getInstance(Locale.getDefault());
                        format.append(currency.getSymbol()).append(" ");
                    }
                    format.append("%,.").append(mPrecision).append("f");

                    // The digit string is divided by 10^precision, so the typed digits always fill
                    // the decimals first; an emptied field reads 0.
                    onlyNumbers = String.format(format
                                    .toString(),
                            Double.valueOf("0" + onlyNumbers) /
                                    (Math.pow(10, mPrecision)));

                    // The watcher is detached during setText because setText fires onTextChanged
                    // again and would recurse without end.
                    ValueEditText.this.removeTextChangedListener(this);
                    ValueEditText.this.setText(onlyNumbers);
                    ValueEditText.this.setSelection(getText().length());
                    ValueEditText.this.addTextChangedListener(this);
                }
            }
        });
    }

    public int getPrecision() {
        return this.mPrecision;
    }

    /**
     * invalidate only redraws; the new precision takes effect at the next text change.
     */
    public void setPrecision(final int precision) {
        this.mPrecision = precision;
        this.invalidate();
    }

    public boolean isCurrency() {
        return mIsCurrency;
    }

    public void setIsCurrency(final boolean isCurrency) {
        this.mIsCurrency = isCurrency;
        this.invalidate();
    }

    /**
     * Commas become dots and then all non-digits go, so the digits are joined and divided by
     * 10^precision: 1,234.56 at precision 2 gives 123456 / 100 = 1234.56. Empty text throws
     * NumberFormatException and yields 0.
     */
    public float getNumber() {
        float result = 0;
        try {
            result = (float) (Float.parseFloat(
                    this.getText().toString().replace(',', '.').replaceAll("\\D", ""))
                    / Math.pow(10, this.mPrecision));
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return result;
    }

    /**
     * The text is written without grouping or symbol; setText triggers the watcher, which
     * reformats it, so 12.5 at precision 2 becomes 12.50 and then its masked form.
     */
    public void setNumber(float number) {
        StringBuilder precision = new StringBuilder();
        precision.append("%.").append(mPrecision).append("f");

        this.setText(
                String.format(
                        precision.toString(),
                        number));
    }
}
