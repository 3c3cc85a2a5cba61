/*
 * Checks what PersonaSdk keeps after init and initNoId, and how its profile setters accept or
 * reject values. Every test calls an init method before reading the instance.
 */
package ly.persona.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.ParseException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonaSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "de-rDE")
    public void initKeepsIdsAndCountryAndLogsIt() {
        PersonaSdk.init(app, "app-1", "user-1");

        PersonaSdk sdk = PersonaSdk.getInstance();
        assertEquals("app-1", sdk.getAppId());
        assertEquals("user-1", sdk.getUserId());
        assertEquals("DE", sdk.getLocale());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PersonaSdk");
        // The last line under the PersonaSdk tag must name both ids in exactly this form.
        assertEquals("Initialize sdk with appId = app-1, userId = user-1", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void initNoIdGivesUserIdZero() {
        PersonaSdk.initNoId(app, "app-1");

        assertEquals("app-1", PersonaSdk.getInstance().getAppId());
        assertEquals("0", PersonaSdk.getInstance().getUserId());
    }

    @Test
    public void profileSettersKeepValidValues() throws ParseException {
        PersonaSdk.initNoId(app, "app-1");
        PersonaSdk sdk = PersonaSdk.getInstance();
        sdk.setUserId("user-2");
        sdk.setGender("f");
        sdk.setFramework("unity");
        sdk.setDateOfBirth("1990-05-17");

        // Dates must be yyyy-MM-dd and a real date: a dotted order or month 13 throws
        // ParseException and leaves the stored date unchanged, and null is accepted yet also keeps
        // 1990-05-17.
        assertThrows(ParseException.class, () -> sdk.setDateOfBirth("17.05.1990"));
        assertThrows(ParseException.class, () -> sdk.setDateOfBirth("1990-13-17"));
        sdk.setDateOfBirth(null);

        assertEquals("user-2", sdk.getUserId());
        assertEquals("f", sdk.getGender());
        assertEquals("unity", sdk.getFramework());
        assertEquals("1990-05-17", sdk.getDateOfBirth());
    }
}
