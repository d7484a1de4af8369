/*
 * Drives notification clicks through the push click entry point with navigation-action payloads
 * and checks which activity, if any, the main activity then starts. Screen-name, deep-link and
 * rich-landing actions each start their own target, with the action's extras passed on for a
 * screen. An unknown screen or action type starts nothing, yet the click still counts as handled.
 * A payload flagged as the default action opens the main screen.
 */
package app.moengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivato.MainActivity;
import com.moe.pushlibrary.activities.MoEActivity;
import com.moengage.pushbase.model.action.NavigationAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import account.helper.AccountHelper;
import wl.c_2;

@RunWith(RobolectricTestRunner.class)
public class MoEngageActionHandlerTest {
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // With no stored country, MainActivity starts the country selection screen, as the country
        // adapter test shows, and that would be the first started activity read by the clicks.
        AccountHelper.setUserData("country_opted", "ae");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Wraps a NavigationAction of the given type and value, carrying a product extra, under the
     * moe_navAction key.
     */
    private static Bundle payload(String type, String value) {
        Bundle extras = new Bundle();
        extras.putString("product", "sofa");
        Bundle payload = new Bundle();
        payload.putParcelable("moe_navAction", new NavigationAction(type, value, extras));
        return payload;
    }

    /**
     * Requires the registered listener to be MoEngageActionHandler and the click to report true,
     * then returns the next activity started from the test activity, or null if none was started.
     */
    private Intent click(Bundle payload) {
        assertTrue(c_2.getListener() instanceof MoEngageActionHandler);
        assertTrue(c_2.onNotificationClick(activity, payload));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void customActionsOpenTheirTarget() {
        Intent screen = click(payload("screenName", "com.brivato.MainActivity"));
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("sofa", screen.getStringExtra("product"));
        // Every bit of the value returned for an empty bundle must also be set in the started
        // intent's flags.
        assertEquals(c_2.getListener().d(new Bundle()), screen.getFlags() & c_2.getListener().d(new Bundle()));

        Intent deepLink = click(payload("deepLink", "hc://product/12"));
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("hc://product/12", deepLink.getDataString());

        Intent richLanding = click(payload("richLanding", "https://shop.example/offers"));
        assertEquals(MoEActivity.class.getName(), richLanding.getComponent().getClassName());
        // The rich-landing screen receives its page address in the gcm_webUrl extra.
        assertEquals("https://shop.example/offers", richLanding.getStringExtra("gcm_webUrl"));
    }

    @Test
    public void unknownTargetsStartNothingAndTheDefaultActionOpensTheLaunchScreen() {
        // click still asserts true here, so an unresolvable target is handled by starting nothing
        // rather than by reporting the click as unhandled.
        assertNull(click(payload("screenName", "com.brivato.NoSuchScreen")));
        assertNull(click(payload("share", "x")));

        Bundle defaultAction = new Bundle();
        defaultAction.putBoolean("moe_isDefaultAction", true);
        assertEquals(MainActivity.class.getName(), click(defaultAction).getComponent().getClassName());
    }
}
