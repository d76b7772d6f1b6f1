/*
 * Menu row that is always a header, identified only by an integer index.
 */
package br.com.eldalio.menu;

public class MenuHeader implements MenuEntry
{
    public final int index; 
    
    public MenuHeader(int index)
    {        
        this.index =index; 
    }
    
    @Override
    public boolean isHeader()
    {
        return true;
    }
}
