package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import com.prirerio.android.sdk.login.CLLoginHandlerHandler;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.login.ICLLoginService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import stubs.GatewayServer;

/**
 * Starts the gateway stand-in for each test, points the SDK at it and gives each test a fresh SDK
 * state, as a newly started app has.
 */
public abstract class SdkTestSupport {

    protected Context context;
    protected GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        context = RuntimeEnvironment.getApplication();
        gateway = new GatewayServer();
        System.setProperty("gateway.url", gateway.url());
        ApplicationStateImpl.instance = null;
        HttpConnectionFactory.sessionCookie = null;
    }

    @After
    public void stopGateway() {
        gateway.close();
        System.clearProperty("gateway.url");
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The app may use the location, and the GPS provider is on. */
    protected void allowLocation() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device is at that place once the fix interval (5 s) has passed. */
    protected void moveTo(double latitude, double longitude, double altitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user in through the SDK and gives the login's response. */
    protected CLLoginResponse logIn(String user, String pin) {
        List<CLLoginResponse> logins = new ArrayList<>();
        new CLLoginHandlerHandler(context, new ICLLoginService() {
            @Override
            public void onLoginResponse(CLLoginResponse response) {
                logins.add(response);
            }

            @Override
            public void onStartActivation(String message) {
            }
        }).doLogin(user, pin);
        await(() -> !logins.isEmpty());
        return logins.get(0);
    }
}
