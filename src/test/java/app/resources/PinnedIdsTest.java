/*
 * Checks each public static int in the hand-kept id classes against the field of the same name in
 * the generated R classes. A resource build that changes an id therefore fails here.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import app.res.AltResources;

public class PinnedIdsTest
{
    private static void assertPinned(Class<?> pinned, Class<?> generated) throws Exception
    {
        // A pinned name missing from R throws NoSuchFieldException, which also fails the test.
        for (Field field : pinned.getFields())
            assertEquals(pinned.getSimpleName() + "." + field.getName(),
                    generated.getField(field.getName()).getInt(null), field.getInt(null));
    }

    @Test
    public void pinnedIdsAreTheIdsTheResourceBuildGives() throws Exception
    {
        assertPinned(AppResources.Drawables.class, main.common.mathlab.R.drawable.class);
        assertPinned(AltResources.AltDrawables.class, main.common.mathlab.R.drawable.class);
        assertPinned(AppResources.Layouts.class, main.common.mathlab.R.layout.class);
        assertPinned(AppResources.Ids.class, main.common.mathlab.R.id.class);
        assertPinned(AppResources.XmlResources.class, main.common.mathlab.R.xml.class);
    }
}
