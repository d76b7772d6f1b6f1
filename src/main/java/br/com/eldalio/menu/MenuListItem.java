/*
 * Immutable non-header menu row holding a title, an icon String, and divider and badge flags, all
 * set once in the constructor.
 */
package br.com.eldalio.menu;

public class MenuListItem implements MenuEntry
{
    public final String title, icon;
    public final boolean divider, badge; 
    
    public MenuListItem(String title, String icon, boolean divider, boolean badge)
    {        
        this.title =title; 
        this.icon = icon;
        this.badge = badge;
        this.divider = divider;
    }
    
    @Override
    public boolean isHeader()
    {
        return false;
    }
}
