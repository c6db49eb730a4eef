/*
 * Switches an EditText between masked and plain single-line text as a checkbox changes, and keeps
 * the user's cursor or selection in place across each switch.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
	final Activity activity;
	/**
	 * The selection fields hold values only from the read to the restore within one call; nothing
	 * else uses them.
	 */
	private int selectionStart;
	private int selectionEnd;
	private final EditText editText;

	PasswordVisibilityListener(final Activity activity, final EditText et)
	{
		this.activity = activity;
		this.editText = et;
	}

	/**
	 * Unchecked masks the text and checked shows it. Changing the transformation method moves the
	 * cursor, so the selection is read first and restored afterwards.
	 */
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
	{
		if(!isChecked)
		{
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();
			// PasswordTransformationMethod replaces each character with a dot in the display,
			// while getText still returns the real text.
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			editText.setSelection(selectionStart, selectionEnd);
		}
		else
		{
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();
			editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
			editText.setSelection(selectionStart, selectionEnd);
		}
	}
}
