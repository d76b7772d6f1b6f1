/*
 * Fills a NavigationAdapter from the nav_menu_items string array. Positions 0 and 3 become
 * headers, and every other entry becomes an item whose icon IconHelper looks up by position.
 */
package br.com.eldalio.menu;

import android.content.Context;

import br.com.eldalio.R;
import br.com.eldalio.adapter.NavigationAdapter;
import br.com.eldalio.adapter.NavigationItem;
import br.com.eldalio.util.IconHelper;

public class MenuBuilder
{
    public static NavigationAdapter buildMenu(Context context)
    {
        
        NavigationAdapter adapter = new NavigationAdapter(context);
        
        String[] navMenuTitles = context.getResources().getStringArray(R.array.nav_menu_items);
 
        for (int i = 0; i < navMenuTitles.length; i++)
        {
            String itemName = navMenuTitles[i];
            // entries 0 and 3 are section headers
            if (i == 0 || i == 3)
            {
                adapter.addHeader(itemName);            
            }
            else
            {
                // Position 2 gets the four-argument NavigationItem with false and 1; every other
                // non-header position uses the two-argument constructor.
                switch (i)
                {
                case 2:
                    adapter.addItem(new NavigationItem(itemName, IconHelper.getIcon(context, i, 5), false, 1));
                    break;
                default:
                    adapter.addItem(new NavigationItem(itemName, IconHelper.getIcon(context, i, 5)));
                    break;
                }
            }
        }
        
        return adapter;
    }
}
