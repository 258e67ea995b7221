/*
 * Robolectric test that the room screen opens with a support action bar and that its back image
 * finishes it.
 */
package io.github.dorvelio.wificonsultant.view.activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RoomRsiActivityTest {

    @Before
    public void setUp() throws Exception {
        Radio.reset();
    }

    @Test
    public void opensWithToolbarAndBackCloses() {
        RoomRsiActivity room = Robolectric.buildActivity(RoomRsiActivity.class).setup().get();
        assertNotNull(room.getSupportActionBar());
        assertFalse(room.isFinishing());
        // A click on the back image view, not the system back key, is what must finish the screen.
        room.findViewById(R.id.imageViewBack).performClick();
        assertTrue(room.isFinishing());
    }
}
