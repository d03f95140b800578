/*
 * Saver stores single records with SaveRec and reads them back as floats with LoadRec into sv1 to
 * sv3; sv1 comes from "dis" and sv3 from "lev", while sv2 is still 0 because nothing was saved for
 * it.
 */
package com.fenvotec.net.running;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaverTest {

    @Test
    public void savedRecordsComeBackAsFloats() {
        Context context = RuntimeEnvironment.getApplication();
        Saver saver = new Saver();
        saver.SaveRec("dis", 12.5f, context);
        saver.SaveRec("lev", 4f, context);
        saver.LoadRec(context);
        assertEquals(12.5f, saver.sv1, 0);
        assertEquals(0f, saver.sv2, 0);
        assertEquals(4f, saver.sv3, 0);
    }
}
