/*
 * Holds an overlay's anchor and id, and whether a back press dismisses it, which is true by
 * default.
 */
package mgm.navigation.options;

public class OverlayOptions {
	public String anchor;
	public String overlayId;
	public boolean dismissOnBackPress = true;
}
