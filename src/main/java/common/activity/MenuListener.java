/*
 * Callback for MenuBar clicks; MenuBar always passes null as parameter.
 */
package common.activity;

public interface MenuListener {
	void onMenuItemSelected(MenuItem menuItem,String parameter);
}
