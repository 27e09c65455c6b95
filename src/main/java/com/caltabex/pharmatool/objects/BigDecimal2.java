package com.caltabex.pharmatool.objects;

import java.math.BigDecimal;

/**
 * A decimal column value (e.g. a price) that prints in plain notation: 100 shows as "100", not
 * "1E+2".
 */
public class BigDecimal2 extends BigDecimal {

    private static final long serialVersionUID = 1L;

    public BigDecimal2(String value) {
        super(value.trim());
    }

    @Override
    public String toString() {
        return toPlainString();
    }
}
