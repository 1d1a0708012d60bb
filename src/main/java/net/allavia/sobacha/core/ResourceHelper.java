/*
 * Static shortcuts that read a string, integer or color resource by id from a given Context; the
 * color is resolved through ContextCompat rather than Resources.
 */
package net.allavia.sobacha.core;

import android.content.Context;

public class ResourceHelper {
	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static int getInteger(Context context, int id) {
		return context.getResources().getInteger(id);
	}
	
	public static int getColor(Context context, int id) {
		return androidx.core.content.ContextCompat.getColor(context, id);
	}
}
