/*
 * Uses reflection to null out the InputMethodManager fields that still hold a View whose context
 * is exactly the given Context, so the service no longer references those views. Any failure is
 * printed and swallowed, so calling release never throws.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodManagerUtil {

	/**
	 * Clears the InputMethodManager's view references that still point to
	 * destContext.
	 */
	public static void release(Context destContext) {
		if (destContext == null) {
			return;
		}

		try {
			InputMethodManager inputMgr = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr == null) {
				return;
			}

			String fieldName;
			Object viewObj;
			Field field;

			// These are private framework fields. The inner try lets a field that is missing on
			// one Android version be skipped while the others are still processed.
			String[] uselessRefs = new String[] { mCurRootView, mServedView, mNextServedView };

			for (String tmp : uselessRefs) {
				fieldName = tmp;
				try {
					field = inputMgr.getClass().getDeclaredField(fieldName);

					if (!field.isAccessible()) {
						field.setAccessible(true);
					}
					viewObj = field.get(inputMgr);
					if (viewObj instanceof View) {
						View tmpView = (View) viewObj;
						Context tmpContext = tmpView.getContext();
						// Identity comparison: a view from a different Context, even a wrapper
						// around the same activity, is left untouched.
						if (tmpContext != destContext) {
							// 该View的Context不是当前destContext
							continue;
						}
						// 释放该变量引用
						field.set(inputMgr, null);
					}
				} catch (Throwable e) {// makesure don't throw any exceptions
					// 单个属性反射失败时继续处理其余属性
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {// makesure don't throw any exceptions
			e.printStackTrace();
		}
	}

	/**
	 * Field names looked up by reflection on the InputMethodManager's own class.
	 */
	private final static String mCurRootView = "mCurRootView";
	private final static String mServedView = "mServedView";
	private final static String mNextServedView = "mNextServedView";

}
