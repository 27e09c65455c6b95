package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.View;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.util.ControlUtil;

import java.text.NumberFormat;
import java.util.List;

/**
 * Expense table rows: like DynamicEntAdapter, but the amount column is shown as money, with two
 * decimals in the app locale (12.5 shows as 12.50).
 */
public class ExpenseDynamicEntAdapter extends DynamicEntAdapter<Expense> {

	private static final String AMOUNT_COLUMN = "ExpenseAmount";

	public ExpenseDynamicEntAdapter(List<Expense> list, int resource, String[] source, Context context) {
		super(list, resource, source, context);
	}

	@Override
	void setValue(EntObject object, int viewNo, View view) {
		Object value = getActualValue(object, viewNo);
		if (AMOUNT_COLUMN.equals(getSourceMembers()[viewNo]) && value instanceof Number) {
			NumberFormat format = NumberFormat.getNumberInstance(MyApplication.locale);
			format.setMinimumFractionDigits(2);
			format.setMaximumFractionDigits(2);
			ControlUtil.setControlValue(view, format.format(((Number) value).doubleValue()), true);
		} else {
			super.setValue(object, viewNo, view);
		}
	}
}
