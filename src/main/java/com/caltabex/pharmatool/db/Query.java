package com.caltabex.pharmatool.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause out of conditions joined with AND. Each condition is wrapped in
 * parentheses, so a raw clause holding an OR keeps its meaning.
 */
public class Query {

    private final List<String> clauses = new ArrayList<>();

    // Numbers go in as they are, booleans as 1/0 and everything else as an escaped string
    // literal. A null value gives an IS NULL test.
    public Query add(String column, Object value) {
        String col = column.trim();
        if (value == null) return addIsNull(col);
        return addRaw(col + " = " + toLiteral(value));
    }

    public Query addRaw(String clause) {
        clauses.add("(" + clause + ")");
        return this;
    }

    public Query addLike(String column, String value) {
        return addRaw(column.trim() + " LIKE " + DatabaseUtils.sqlEscapeString("%" + value + "%"));
    }

    public Query addIsNull(String column) {
        return addRaw(column.trim() + " IS NULL");
    }

    public int clauseCount() {
        return clauses.size();
    }

    private static String toLiteral(Object value) {
        if (value instanceof Number) return String.valueOf(value);
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public String toString() {
        return TextUtils.join(" AND ", clauses);
    }
}
