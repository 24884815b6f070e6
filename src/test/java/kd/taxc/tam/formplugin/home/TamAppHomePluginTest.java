/*
 * Checks that the app home page passes two events on to the card container: a change of the
 * declare date, and a "refresh" event whose source is "refreshFromGridContainer". Each should
 * produce one "trigger" call on "gridcontainerap" with an empty map, while the same event from
 * another source produces none.
 */
package kd.taxc.tam.formplugin.home;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.taxc.tam.TestData;

public class TamAppHomePluginTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void fieldChangeAndRefreshEventTriggerTheCardContainer() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tam_app_home");
        FormView home = Host.open(p);

        home.enterValue("declaredate", new Date());
        home.customEvent("refreshFromGridContainer", "refresh", null);
        home.customEvent("other", "refresh", null);

        List<Object[]> calls = home.getControlMethodCalls();
        assertEquals(2, calls.size());
        for (Object[] call : calls) {
            assertEquals("gridcontainerap", call[0]);
            assertEquals("trigger", call[1]);
            // call[2] holds the call's argument array, and its first argument is the map passed to
            // the trigger.
            assertEquals(Collections.emptyMap(), ((Object[]) call[2])[0]);
        }
    }
}
