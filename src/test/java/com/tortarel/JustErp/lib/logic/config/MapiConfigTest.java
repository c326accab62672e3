package com.tortarel.JustErp.lib.logic.config;

import static org.junit.Assert.assertEquals;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the app sends its requests: the login picks the JSON webapi or the legacy aspx forms from the stored root,
 * and in test mode an unknown host (the stand-in server) is both the aspx and the webapi root.
 */
@RunWith(RobolectricTestRunner.class)
public class MapiConfigTest {

    @Test
    public void testModeHostGetsNoWebapiLoginAndIsItsOwnWebapiRoot() {
        JustSP.get().updateIsTest(true);
        JustSP.get().saveUrlRoot("http://127.0.0.1:8090");

        assertEquals("", MapiConfig.getSupportWebapi(MapiConfig.getUrlRoot()));
        assertEquals("http://127.0.0.1:8090", MapiConfig.getWebapiRoot());
        assertEquals("http://127.0.0.1:8090", MapiConfig.getErpRoot());
    }

    @Test
    public void testModeKnownHostsMapToTheirWebapi() {
        JustSP.get().updateIsTest(true);

        assertEquals(MapiConfig.URL_ROOT_WEBAPI_PRE, MapiConfig.getSupportWebapi("https://pre-x.ordersuite.example"));
        assertEquals(MapiConfig.URL_ROOT_WEBAPI, MapiConfig.getSupportWebapi("https://www.ordersuite.example"));
        assertEquals("", MapiConfig.getSupportWebapi(""));
    }

    @Test
    public void productionAlwaysUsesTheProductionWebapi() {
        JustSP.get().updateIsTest(false);

        assertEquals(MapiConfig.URL_ROOT_WEBAPI, MapiConfig.getSupportWebapi("http://127.0.0.1:8090"));
    }
}
