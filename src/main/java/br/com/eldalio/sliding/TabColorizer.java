package br.com.eldalio.sliding;

/**
 * Colours SlidingTabLayout draws for the tab at a position.
 */
public interface TabColorizer {

	int getIndicatorColor(int position);

	int getDividerColor(int position);
}
