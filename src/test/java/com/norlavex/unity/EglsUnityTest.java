/*
 * Exercises the Unity bridge on Robolectric. EglsUnity is initialised with the application and
 * version strings. EglsBase.initActivity then gets an activity and a callback that collects its
 * process-type codes. UnityPlayer.unitySide is replaced by a lambda that records each message as
 * gameObject|method|message. The first test expects code 0 and one message with action 1000
 * describing the manifest configuration. The second removes EGLS_APP_ID from the package meta-data
 * and expects code 2. tearDown clears unitySide so later tests do not write into this list.
 */
package com.norlavex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.norlavex.support.components.EglsBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsUnityTest {
    private final List<String> sent = new ArrayList<>();

    @After
    public void tearDown() {
        UnityPlayer.unitySide = null;
    }

    @Test
    public void initReportsTheManifestConfigurationToUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EglsUnity.initApplication(app, 0, "4.8.73", "1.0.0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> processTypes = new ArrayList<>();
        EglsBase.initActivity(activity, 66866, 0, "4.8.6", null, processTypes::add);
        assertEquals(List.of(0), processTypes);

        UnityPlayer.unitySide = (gameObject, method, message) -> sent.add(gameObject + "|" + method + "|" + message);
        EglsUnity.handleSdkInitCallback(0, "");

        assertEquals(1, sent.size());
        // The limit of 3 keeps any '|' inside the JSON message within the third part.
        String[] parts = sent.get(0).split("\\|", 3);
        assertEquals("EglsSDK", parts[0]);
        assertEquals("OnHandleNativeMessage", parts[1]);
        JSONObject result = new JSONObject(parts[2]);
        assertEquals(1000, result.getInt("action"));
        // The message field is itself a JSON string, so it is parsed a second time to reach the
        // device data.
        JSONObject device = new JSONObject(result.getString("message"));
        assertEquals("1001", device.getString("eglsAppId"));
        assertEquals("com.norlavex.lawus.gp", device.getString("package"));
        assertEquals("4.8.73", device.getString("sdkVersion"));
        assertEquals("1.0.0", device.getString("clientVersion"));
        assertFalse(device.getString("udid").isEmpty());
    }

    @Test
    public void initWithoutAnAppIdTellsTheGameToExit() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("EGLS_APP_ID");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> processTypes = new ArrayList<>();
        EglsBase.initActivity(activity, 86868, 0, "4.8.6", "1.0.0", processTypes::add);
        assertEquals(List.of(2), processTypes);
    }
}
