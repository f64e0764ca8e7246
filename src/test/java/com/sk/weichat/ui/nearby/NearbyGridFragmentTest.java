/*
 * Tests the launcher's nearby grid against the server with a simulated GPS fix. The grid lists the
 * opposite sex with distances, and the sex buttons ask again. Switching GPS off shows a toast, and
 * switching it back on asks again with the new fix. Tapping a cell opens that user's info, and the
 * map shows the fix's coordinates.
 */
package com.sk.weichat.ui.nearby;

import static com.sk.weichat.TestServer.await;
import static com.sk.weichat.TestServer.next;
import static com.sk.weichat.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.TestServer;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.map.MapActivity;
import com.sk.weichat.ui.other.BasicInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyGridFragmentTest {
    /**
     * Set by start, then used by grid and switchGps.
     */
    private MainActivity launcher;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static void locate(double latitude, double longitude) {
        // simulateLocation delivers this fix to listeners registered with the shadow location
        // manager.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** User 10001 (a man) at his own location starts the launcher. */
    private String start() throws Exception {
        TestServer.login("10001");
        // Granted before the location helper asks for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Requested before the fix is simulated, so the listener is already registered to receive
        // it.
        MyApplication.getInstance().getLocationHelper().requestLocation();
        locate(22.5431, 114.0579);
        launcher = Robolectric.setupActivity(MainActivity.class);
        return grid("李四");
    }

    private String grid(String expected) throws Exception {
        // Waits for a given name rather than for any change, since an earlier answer may still be
        // on screen.
        await(() -> text(launcher.findViewById(R.id.recyclerView)).contains(expected));
        return text(launcher.findViewById(R.id.recyclerView));
    }

    @Test
    public void gridShowsTheOppositeSexWithDistances() throws Exception {
        String grid = start();
        // User 10001 is a man, so the default grid shows women. Distances use one decimal in
        // kilometres.
        assertTrue(grid.contains("李四") && grid.contains("1.1km") && grid.contains("王芳") && grid.contains("10.2km"));
        // 赵六 appears under the male filter, so the default grid leaves him out.
        assertFalse(grid.contains("赵六"));
    }

    @Test
    public void filtersAskTheServerForTheChosenSex() throws Exception {
        start();
        launcher.findViewById(R.id.btn_male).performClick();
        String grid = grid("赵六");
        assertTrue(grid.contains("陈七") && !grid.contains("李四"));
        launcher.findViewById(R.id.btn_all).performClick();
        assertTrue(grid("李四").contains("赵六"));
        launcher.findViewById(R.id.btn_female).performClick();
        // Waits for the male user to go first. 李四 and 王芳 were already shown by the all view, so
        // grid() alone would return at once.
        await(() -> !text(launcher.findViewById(R.id.recyclerView)).contains("赵六"));
        assertTrue(grid("王芳").contains("李四"));
    }

    /** As the system does: the provider's state changes, then PROVIDERS_CHANGED is broadcast. */
    private void switchGps(boolean enabled) {
        // The provider state changes before the broadcast, so a receiver that reads
        // isProviderEnabled sees the new value.
        shadowOf((LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        launcher.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Runs the posted broadcast and its receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsSwitchedBackOnAsksAgainWithTheNewLocation() throws Exception {
        start();
        switchGps(false);
        // The expected toast text begins with a space, exactly as the app shows it.
        assertEquals(" 手机GPS关闭,您将无法正常使用需要GPS的功能", ShadowToast.getTextOfLatestToast());
        switchGps(true);
        // The new fix is 0.01 degrees north, about 1.11 km.
        locate(22.5531, 114.0579);
        // One user is now 0m away and another 10.3km, which shows that the grid was requested
        // again with the new fix.
        assertTrue(grid("0m").contains("10.3km"));
    }

    @Test
    public void tapOpensTheUserInfoAndMapShowsTheCoordinates() throws Exception {
        start();
        RecyclerView grid = launcher.findViewById(R.id.recyclerView);
        // Child 0 is the first grid cell, 李四.
        grid.getChildAt(0).performClick();
        BasicInfoActivity info = next(BasicInfoActivity.class);
        // Waits for the info request to answer. The content is name, sex, and province with city,
        // one per line.
        await(() -> text(info.findViewById(android.R.id.content)).equals("李四\n女\n广东省 深圳市\n"));
        launcher.findViewById(R.id.btn_map).performClick();
        // The coordinates equal the fix simulated in start.
        assertEquals("22.5431, 114.0579\n", text(next(MapActivity.class).findViewById(android.R.id.content)));
    }
}
