/*
 * Splits an amount string at its decimal point and shows it in three text views: an optional
 * prefix plus the integer part with thousands grouping, a fraction that starts with a dot, and a
 * suffix. A BigDecimal is first turned into text by AmountFormatter, and an empty or null amount
 * hides all three views. Colours, sizes, prefix, suffix, dot padding and a default amount can come
 * from XML attributes read in initViews, and later setters can override the sizes, colour and
 * padding.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.AmountFormatter;

import java.math.BigDecimal;

public class CPAmountTextView extends LinearLayout {

    private TextView integerView = null;
    private TextView decimalView = null;
    private TextView suffixView = null;

    private String prefix = null;
    private String suffix = null;

    public CPAmountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    public CPAmountTextView(Context context) {
        super(context);

        initViews(context, null);
    }

    public void setAmount(BigDecimal amount) {
        // A null amount stays null and ends up on the path in setAmount(String) that hides
        // everything.
        String amountText = null;
        if (amount != null)
            amountText = AmountFormatter.format(amount);
        setAmount(amountText);
    }

    public void setAmount(String amountText) {
        // Everything is hidden first so that parts of a previous amount never linger; only the
        // parts present in the new text are shown again.
        integerView.setVisibility(View.GONE);
        decimalView.setVisibility(View.GONE);
        suffixView.setVisibility(View.GONE);

        //金额为空时不显示，返回。
        if (TextUtils.isEmpty(amountText))
            return;


        // split takes a regex, so the dot is escaped; "1234.50" gives ["1234", "50"], while "."
        // gives an empty array, which the length check turns into showing nothing.
        String[] amountSlice = amountText.split("\\.");
        if (amountSlice != null && amountSlice.length > 0) {

            StringBuilder amountBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(prefix)) {
                amountBuilder.append(prefix);
            }
            String integer = null;
            try {
                // Long.valueOf("-0") yields 0 and would lose the sign, so the minus is written
                // back by hand. In an English locale, "1234567" becomes "1,234,567". The %n line
                // end is removed by trim() below.
                if ("-0".equals(amountSlice[0]))
                    integer = String.format("-%,d%n", Long.valueOf(amountSlice[0]));
                else
                    integer = String.format("%,d%n", Long.valueOf(amountSlice[0]));
            } catch (Exception e) {
                // A non-numeric integer part, or one beyond the long range, is shown as "0".
                integer = "0";
            }
            // trim removes the %n line end and any spaces at the ends of the prefix; for ".5" the
            // empty integer slice fails to parse, so the views show "0" and ".5".
            integerView.setText(amountBuilder.append(integer).toString().trim());
            integerView.setVisibility(View.VISIBLE);

            // The suffix view is shown whenever an amount is shown, even if suffix is null and the
            // view is blank.
            suffixView.setText(suffix);
            suffixView.setVisibility(View.VISIBLE);
            // With no dot, as in "12", the fraction stays hidden; with extra dots, as in "1.2.3",
            // only ".2" is shown.
            if (amountSlice.length > 1) {
                decimalView.setText(new StringBuilder(".").append(amountSlice[1]).toString());
                decimalView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTextColor(int color) {
        if (integerView == null || decimalView == null || suffixView == null)
            return;//控件未初始化，返回。
        integerView.setTextColor(color);
        decimalView.setTextColor(color);
        suffixView.setTextColor(color);
    }


    /**
     * Only the top padding is given; the fraction's left, right and bottom padding are set to 0.
     */
    public void setDotTopPadding(int dimen) {
        decimalView.setPadding(0, dimen, 0, 0);
    }

    /**
     * Sizes are raw pixels, and the suffix takes the integer size here, whereas initViews reads a
     * separate suffix size.
     */
    public void setTextSize(int integerSize, int dotSize) {
        integerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerSize);
        decimalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dotSize);
        suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerSize);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.wepay_rich_amount_text, this, true);

        integerView = (TextView) rootView.findViewById(R.id.txt_integer);
        decimalView = (TextView) rootView.findViewById(R.id.txt_decimal);
        suffixView = (TextView) rootView.findViewById(R.id.txt_suffix);

        // Without attributes, the text styling stays as the layout defines it, and prefix and
        // suffix stay null.
        if (attrs != null) {
            TypedArray inputTypedArray = context.obtainStyledAttributes(attrs, R.styleable.wepay_input);
            // If missing, the color falls back to black and the sizes to 20, 12 and 16 px.
            int hintColor = inputTypedArray.getColor(R.styleable.wepay_input_wepay_input_text_color, Color.BLACK);
            inputTypedArray.recycle();

            TypedArray bankcardTypedArray = context.obtainStyledAttributes(attrs, R.styleable.wepay_rich_textview);
            int integerSize = bankcardTypedArray.getDimensionPixelSize(R.styleable.wepay_rich_textview_wepay_integer_size, 20);
            integerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, integerSize);
            integerView.setTextColor(hintColor);

            int dotSize = bankcardTypedArray.getDimensionPixelSize(R.styleable.wepay_rich_textview_wepay_decimal_size, 12);
            decimalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dotSize);
            decimalView.setTextColor(hintColor);

            prefix = bankcardTypedArray.getString(R.styleable.wepay_rich_textview_wepay_prefix);
            suffix = bankcardTypedArray.getString(R.styleable.wepay_rich_textview_wepay_suffix);
            suffixView.setTextColor(hintColor);

            int suffixSize = bankcardTypedArray.getDimensionPixelSize(R.styleable.wepay_rich_textview_wepay_suffix_size, 16);
            suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, suffixSize);

            int dotTopPadding = bankcardTypedArray.getDimensionPixelSize(R.styleable.wepay_rich_textview_wepay_decimal_padding_top, 0);
            decimalView.setPadding(0, dotTopPadding, 0, 0);

            // The default amount is applied last because setAmount reads the prefix and suffix set
            // just above; a missing value leaves all parts hidden.
            String defaultText = bankcardTypedArray.getString(R.styleable.wepay_rich_textview_wepay_default_text);
            setAmount(defaultText);
            bankcardTypedArray.recycle();
        }
    }
}
