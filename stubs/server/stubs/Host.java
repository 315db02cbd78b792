// The host's part, which a device does for the app and Robolectric leaves to its caller: the
// stand-in servers on 127.0.0.1, a stream for each of their tracks in ShadowMediaPlayer, a bound
// RadioService, and a main looper that runs while the app waits on its worker threads.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.valdavex.radiovalevo.radio.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Host {
    private static StubServer server;

    /** Starts the stand-in servers once and points the app at them */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer("stubs/tracks.tsv");
            System.setProperty("valevo.api", server.base + "/api/");
            System.setProperty("valevo.search", server.base + "/search");
        }
        return server;
    }

    /** The servers, the streams and a RadioService that bindService reaches */
    public static RadioService start() throws IOException {
        StubServer server = server();
        for (StubServer.Entry entry : server.entries)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url(entry)),
                    new ShadowMediaPlayer.MediaInfo(entry.duration * 1000, 50));
        Application app = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RadioService.class),
                new ComponentName(app, RadioService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
