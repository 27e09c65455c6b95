package com.caltabex.pharmatool.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LayoutDirection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.views.VerticalLabelView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ControlUtil
{
	/**
	 * Cast R.id.controlId to its right type
	 * 
	 * @param context
	 *            : Activity
	 * @param controlId
	 *            : R.id.***
	 * @return : a object of right type
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findControl(Activity context, int controlId)
	{
		// The cast is unchecked. A wrong T only fails with a ClassCastException where the result
		// is assigned.
		return (T) context.findViewById(controlId);
	}

	/**
	 * Cast R.id.controlId to its right type
	 * 
	 * @param context
	 *            : Dialog
	 * @param controlId
	 *            : R.id.***
	 * @return : a object of right type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findControl(Dialog context, int controlId)
	{
		return (T) context.findViewById(controlId);
	}

	/**
	 * Cast R.id.controlId to its right type
	 * 
	 * @param context
	 *            : Fragment
	 * @param controlId
	 *            : R.id.***
	 * @return : a object of right type, or null if the fragment has no view
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findControl(Fragment context, int controlId)
	{
		View fragView = context == null ? null : context.getView();
		// Returns null when the fragment is null or has no view yet.
		return fragView != null ? (T) fragView.findViewById(controlId) : (T) null;
	}

	/**
	 * Cast R.id.controlId to its right type
	 * 
	 * @param context
	 *            : View
	 * @param controlId
	 *            : R.id.***
	 * @return : a object of right type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findControl(View context, int controlId)
	{
		return (T) context.findViewById(controlId);
	}

	/**
	 * Get value of a Control
	 * 
	 * @param activity
	 *            : Activity
	 * @param controlId
	 *            : R.id.***
	 * @return : Content of the control
	 */
	public static String getControlValue(Activity activity, int controlId)
	{
		View mView = activity.findViewById(controlId);
		return getControlValue(mView);
	}

	/**
	 * Get value of a object Control (RadioButton, EditText, CheckBox)
	 * 
	 * @param control
	 *            : control
	 * @return : Content of the control
	 */
	public static String getControlValue(View control)
	{
		if (control instanceof RadioButton)
		{
			return String.valueOf(((RadioButton) control).isChecked());
		}
		else if (control instanceof EditText)
		{
			return ((EditText) control).getText().toString();
		}
		else if (control instanceof CheckBox)
		{
			return ((CheckBox) control).isChecked() ? "1" : "0";
		}

		return null;
	}

	/**
	 * Set value of a Control
	 * 
	 * @param activity
	 *            : Activity
	 * @param controlId
	 *            : R.id.***
	 * @param value
	 *            : value to insert
	 */
	public static void setControlValue(Activity activity, int controlId, Object value)
	{
		View mView = activity.findViewById(controlId);
		setControlValue(mView, value);
	}

	/**
	 * Set value of a Control
	 * 
	 * @param activity
	 *            : Dialog
	 * @param controlId
	 *            : R.id.***
	 * @param value
	 *            : value to insert
	 */
	public static void setControlValue(Dialog activity, int controlId, Object value)
	{
		View mView = activity.findViewById(controlId);
		setControlValue(mView, value);
	}

	/**
	 * Set value of a Control
	 * 
	 * @param fragment
	 *            : Fragment
	 * @param controlId
	 *            : R.id.***
	 * @param value
	 *            : value to insert
	 */
	public static void setControlValue(Fragment fragment, int controlId, Object value)
	{
		// A null fragment or a fragment without a view leaves mView null, and the call below then
		// does nothing.
		View mView = fragment != null && fragment.getView() != null ? fragment.getView().findViewById(controlId) : null;
		setControlValue(mView, value);
	}

	/**
	 * Set value of a Control
	 * 
	 * @param activity
	 *            : parent View
	 * @param controlId
	 *            : R.id.***
	 * @param value
	 *            : value to insert
	 */
	public static void setControlValue(View activity, int controlId, Object value)
	{

		View mView = activity.findViewById(controlId);
		setControlValue(mView, value);
	}

	/**
	 * Set value of a Control
	 * 
	 * @param control
	 *            : Control
	 * @param value
	 *            : value to insert
	 */
	public static void setControlValue(View control, Object value)
	{
		setControlValue(control, value, false);
	}

	/**
	 * Set value of a Control
	 * 
	 * @param control
	 *            : Control
	 * @param value
	 *            : value to insert
	 * @param fixRTL
	 *            : prefix text with a right-to-left mark when the layout is RTL
	 */
	public static void setControlValue(View control, Object value, boolean fixRTL)
	{
		String value1 = String.valueOf(value);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

		if (value != null)
		{
			try
			{
				simpleDateFormat.parse(value.toString());
			}
			catch (ParseException e)
			{

			}

		}

		if (control == null)
		{
			return;
		}
		// String.valueOf(null) gives "null", so value1 is never null here. The next line turns it
		// back into a real null.
		if (value1 == null)
		{
			return;
		}

		value1 = value == null ? null : value1;

		// if control instance of checkbox
		if (control instanceof CheckBox)
		{
			// check if it's a boolean
			if (StringUtil.IsBoolean(value1))
			{
				((CheckBox) control).setChecked(StringUtil.convToBoolean(value1));
			}
			else
			{
				((CheckBox) control).setText(value1);
			}

			return;
		}

		// Numbers are formatted in the app locale. An Integer also sets an image resource when the
		// control is an ImageView.
		if (value != null && (value instanceof Double || value instanceof Integer))
		{
			value1 = NumberFormat.getNumberInstance(MyApplication.locale).format(value);
		}

		if (value instanceof Boolean)
		{
			value1 = ((Boolean) value) == true ? "Yes" : "No";
		}

		if (value instanceof Date)
		{
			value1 = DateUtil.formatUIDate((Date) value);
		}

		if (value instanceof Calendar)
		{
			value1 = DateUtil.formatUIDate((Calendar) value);
		}

		// examin the control
		if (control instanceof EditText)
		{
			((EditText) control).setText(value1);
		}
		if (control instanceof TextView)
		{
			if (value1 != null && fixRTL && MyApplication.getInstance().getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL)
			{
				// U+200F is the right-to-left mark. It keeps text that starts with digits or Latin
				// characters aligned in an RTL layout.
				value1 = "\u200F" + value1;
			}
			((TextView) control).setText(value1);
		}

		// Only boxed Byte[] arrays are decoded. A primitive byte[] does not match this check.
		if (control instanceof ImageView && value instanceof Byte[])
		{
			try
			{
				byte[] primitiveBytes = ByteUtil.toPrimitives((Byte[]) value);
				((ImageView) control).setImageBitmap(BitmapFactory.decodeByteArray(primitiveBytes, 0, primitiveBytes.length));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value instanceof Bitmap)
		{
			try
			{
				((ImageView) control).setImageBitmap((Bitmap) value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value instanceof Drawable)
		{
			try
			{
				((ImageView) control).setImageDrawable((Drawable) value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value instanceof Integer)
		{
			try
			{
				((ImageView) control).setImageResource((Integer) value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// A null value clears the image.
		if (control instanceof ImageView && value == null)
		{
			try
			{
				((ImageView) control).setImageDrawable(null);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof VerticalLabelView)
			((VerticalLabelView) control).setText(value1);
	}

	/**
	 * Set value of a Control, showing dates in full format
	 * 
	 * @param control
	 *            : Control
	 * @param value
	 *            : value to insert
	 * @param fixRTL
	 *            : prefix text with a right-to-left mark when the layout is RTL
	 */
	public static void setControlValueCustomForMessages(View control, Object value, boolean fixRTL)
	{
		String value1 = String.valueOf(value);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

		if (value != null)
		{
			try
			{
				simpleDateFormat.parse(value.toString());
			}
			catch (ParseException e)
			{

			}

		}

		if (control == null)
		{
			return;
		}
		if (value1 == null)
		{
			return;
		}

		value1 = value == null ? null : value1;

		// if control instance of checkbox
		if (control instanceof CheckBox)
		{
			// check if it's a boolean
			if (StringUtil.IsBoolean(value1))
			{
				((CheckBox) control).setChecked(StringUtil.convToBoolean(value1));
			}
			else
			{
				((CheckBox) control).setText(value1);
			}

			return;
		}

		if (value != null && (value instanceof Double || value instanceof Integer))
		{
			value1 = NumberFormat.getNumberInstance(MyApplication.locale).format(value);
		}

		if (value instanceof Boolean)
		{
			value1 = ((Boolean) value) == true ? "Yes" : "No";
		}

		if (value instanceof Date)
		{
			value1 = DateUtil.formatUIDateFull((Date) value);
		}

		if (value instanceof Calendar)
		{
			value1 = DateUtil.formatUIDateFull(((Calendar) value).getTime());
		}

		// examin the control
		if (control instanceof EditText)
		{
			((EditText) control).setText(value1);
		}
		if (control instanceof TextView)
		{
			if (value1 != null && fixRTL && MyApplication.getInstance().getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL)
			{
				value1 = "\u200F" + value1;
			}
			((TextView) control).setText(value1);
		}

		if (control instanceof ImageView && value instanceof Byte[])
		{
			try
			{
				byte[] primitiveBytes = ByteUtil.toPrimitives((Byte[]) value);
				((ImageView) control).setImageBitmap(BitmapFactory.decodeByteArray(primitiveBytes, 0, primitiveBytes.length));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value instanceof Bitmap)
		{
			try
			{
				((ImageView) control).setImageBitmap((Bitmap) value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value instanceof Drawable)
		{
			try
			{
				((ImageView) control).setImageDrawable((Drawable) value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value instanceof Integer)
		{
			try
			{
				((ImageView) control).setImageResource((Integer) value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof ImageView && value == null)
		{
			try
			{
				((ImageView) control).setImageDrawable(null);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (control instanceof VerticalLabelView)
			((VerticalLabelView) control).setText(value1);
	}
	
	/**
	 * Gives every TextView at any depth a weight of 1 so tabs share the width equally. This
	 * assumes their layout params are LinearLayout.LayoutParams; otherwise the cast throws.
	 */
	public static void stretchSlidingTabs(ViewGroup parent)
	{
		
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			
			if (child instanceof TextView)
			{
				((LinearLayout.LayoutParams) child.getLayoutParams()).weight = 1;
			}
			else if (child instanceof ViewGroup)
			{
				stretchSlidingTabs((ViewGroup) child);
			}
		}
	}

}
