/*
 * Checks that getUrl percent-encodes reserved characters in values and sends a null value as empty
 * text. A LinkedHashMap keeps the order of the pairs fixed for the comparison.
 */
package ly.persona.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import ly.persona.sdk.connectivity.requests.BaseRequest;
import ly.persona.sdk.connectivity.requests.RequestType;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    @Test
    public void getUrlEncodesValuesAndSendsNullEmpty() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", "a b&c=d");
        params.put("gender", null);
        BaseRequest request = new BaseRequest("https://offers.example/androidwidget/", null, RequestType.GET);
        request.setUrlParamsMap(params);

        // The space becomes %20, & becomes %26 and = becomes %3D, so the value cannot split into
        // extra pairs, and gender has nothing after '='.
        assertEquals("https://offers.example/androidwidget/?appid=a%20b%26c%3Dd&gender=", request.getUrl());
    }
}
