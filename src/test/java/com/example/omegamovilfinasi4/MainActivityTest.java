/*
 * Checks that the package's launch intent targets MainActivity, then starts that activity from the
 * intent and verifies that its button requests DescargarCartera.
 */
package com.example.omegamovilfinasi4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does: `mvn test -Dtest=MainActivityTest`. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void elLanzadorAbreMainActivityYSuBotonAbreDescargarCartera() {
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.omegamovilfinasi4");
        // The launch intent comes from the manifest's launcher entry, so this fails if another
        // activity is declared as the entry point.
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        main.findViewById(R.id.btnDescargarCartera).performClick();

        // Robolectric records the started intent instead of launching it, so the test reads the
        // target class from that recorded intent.
        assertEquals(DescargarCartera.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
