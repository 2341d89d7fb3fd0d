/*
 * Checks under Robolectric that a JSON POST to port 9 on the local address comes back as a string
 * reply and not as an exception, with the failure carried inside that reply.
 */
package com.belsavik.socialnetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLConnectorTest {

    @Test
    public void deadServerGivesNetworkError() throws Exception {
        String reply = URLConnector.sendJSONPostRequest(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:9/login.php", new JSONObject());
        // The reply must hold exactly one key, so a network failure yields only network_error and
        // no other fields.
        assertEquals(1, new JSONObject(reply).length());
        assertTrue(new JSONObject(reply).getString("network_error").length() > 0);
    }
}
