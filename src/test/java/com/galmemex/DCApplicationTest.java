/*
 * Launches DCActivity through Robolectric's lifecycle and checks that DCApplication holds the
 * manifest's application object, and holds the launched activity as its context.
 */
package com.galmemex;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DCApplicationTest {
    @Test
    public void launchedActivityIsTheContextOfTheManifestsApplication() {
        DCActivity activity = Robolectric.buildActivity(DCActivity.class).setup().get();

        // setup() runs onCreate, where the activity registers itself, so the context is the
        // activity rather than the application.
        assertSame(activity, DCApplication.getContext());
        assertSame(RuntimeEnvironment.getApplication(), DCApplication.getApplication());
        assertSame(DCApplication.class, DCApplication.getApplication().getClass());
    }
}
