/*
 * Callback for a custom menu click, passing the clicked item's index.
 */
package watch.xiaoxin.sd.util;

public interface OnCustomMenuClickListener {
	
	public abstract void onMenuItemClick(int index);
	
}
