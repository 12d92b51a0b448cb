/*
 * Recognizes navigation routes, namely "/menu", "/menu/PLU/" followed by digits, and "/home". It
 * joins path segments, pulls the PLU number out of menu routes, and marks an Intent so that menu
 * routes open BrowseMenuActivity. Each method compiles its own pattern, and the menu pattern is
 * repeated across three of them.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Intent;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.com.brabera.mcdonalds.activity.menu.BrowseMenuActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;

public class NavigationRoutes {
    
    /**
     * Constructs a navigation path string from route segments,
     * each segment prefixed with "/".
     * 
     * @param routes List of route segments to join
     * @return URL-style path string
     */
    public static String joinPath(List<String>routes)
    {
        // An empty list yields "", and ["menu","PLU","123"] yields "/menu/PLU/123".
        String result = "";
        Iterator<String> it =  routes.iterator();
        
        while(it.hasNext())
        {
            String str = it.next();
            
            result += "/" + str;
        }
        return result;
        
    }

    public static String extractPluId(String route) {
        Pattern p = Pattern.compile("^/menu(/PLU/(\\d+))?$");

        Matcher m = p.matcher(route);

        // "/menu/PLU/42" gives "42"; "/menu" matches but leaves group 2 unset, so it returns null,
        // as does any non-menu route.
        if (m.matches())
        {
            String PLUID = m.group(2);
            return PLUID;
        }

        return null;
    }

    public static boolean isNavigableRoute(String route)
    {
        Pattern p1 = Pattern.compile("^/menu(/PLU/(\\d+))?$");
        Pattern p2 = Pattern.compile("^/home$");

        // Both patterns are fully anchored, so a trailing slash or query string makes the route
        // non-navigable.
        return p1.matcher(route).matches() || p2.matcher(route).matches();
    }

    public static void putMenuNavigation(String route, Intent intent)
    {
        Pattern p = Pattern.compile("^/menu(/PLU/(\\d+))?$");

        // Only menu routes add extras; "/home" and anything else leave the intent unchanged.
        if (p.matcher(route).matches())
        {
            intent.putExtra(ParamKey.NEXT_ACTIVITY.name(), BrowseMenuActivity.class);
            intent.putExtra("LINK", route);
        }
    }
}
