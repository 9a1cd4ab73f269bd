package com.tutk.pelnoza.v3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSONParserTest {
    /** Every cloud call branches on the envelope's code; a body without one counts as a 400. */
    @Test
    public void readsTheEnvelopeCodeAndFallsBackTo400() {
        assertEquals(1, JSONParser.parseCode("{\"code\":1,\"result\":[]}"));
        assertEquals(400, JSONParser.parseCode("{\"result\":[]}"));
        assertEquals(400, JSONParser.parseCode("not json"));
    }
}
