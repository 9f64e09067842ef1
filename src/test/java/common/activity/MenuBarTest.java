/*
 * Checks, under Robolectric, that a menu bar built from three items shows two children, and that
 * clicking the child at index 1 hands Settings to the registered listener.
 */
package common.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest
{
    @Test
    public void buttonHandsItsItemToTheListener()
    {
        MenuBar bar = new MenuBar(RuntimeEnvironment.getApplication(),
                new MenuItem[] {MenuItem.Rate, MenuItem.Custom, MenuItem.Settings});
        // A one-element array lets the anonymous listener store the item it receives, because it
        // can only capture effectively final locals.
        final MenuItem[] selected = new MenuItem[1];
        bar.setListener(new MenuListener()
        {
            public void onMenuItemSelected(MenuItem menuItem, String parameter) { selected[0] = menuItem; }
        });

        // The bar has fewer children than items passed in, so child index 1 is expected to carry
        // Settings, not Custom.
        assertEquals(2, bar.getChildCount());
        bar.getChildAt(1).performClick();
        assertEquals(MenuItem.Settings, selected[0]);
    }
}
