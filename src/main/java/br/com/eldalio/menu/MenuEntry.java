/*
 * Common type for menu rows; isHeader tells header rows from list items.
 */
package br.com.eldalio.menu;

public interface MenuEntry
{
    boolean isHeader();
}
