package sg.com.brabera.mcdonalds.util;

import android.content.Context;

/**
 * Utility class for resource dependent code
 */
public class ResourceLookup {

	/**
	 * Returns a resource id (e.g. R.drawable.xyz) by its resource type (e.g.
	 * "drawable", passed as resourceName) and its name (passed as resId),
	 * looked up in the package of the given context. The class argument is
	 * not used.
	 */
	public static int getResourceId(Class<?> packageClass, Context context, String resourceName, String resId) {
		// getIdentifier returns 0 when no matching resource exists, and 0 is never a valid
		// resource id.
		String pkgName = context.getPackageName();
		return context.getResources().getIdentifier(resId, resourceName, pkgName);
	}
}
