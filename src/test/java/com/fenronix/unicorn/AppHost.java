package com.fenronix.unicorn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import com.fenronix.unicorn.volley.VolleySingleton;

import stubs.device.MediaStoreProvider;
import stubs.server.Server;

/**
 * The host's part of running the app in Robolectric, as Android would: starts the local server, grants the
 * permissions the manifest asks for, sets up the device's media store (a stand-in), launches the launcher activity,
 * starts each activity the app starts (FLAG_ACTIVITY_CLEAR_TOP clearing the activities above it), resumes the one below
 * when the top one finishes (delivering first the results handed to it by the activities it started for a result),
 * prints each activity it reaches and saves pictures of the screens under target/screens.
 */
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Per activity started for a result, the one that asked for it (on top when it was started). */
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> askers = new HashMap<>();
    /** Per activity, the results handed to it, delivered when it next comes to top, as Android does. */
    private final Map<ActivityController<? extends Activity>, List<Runnable>> results = new HashMap<>();
    /** The simple names of the activities reached, in order. */
    public final List<String> reached = new ArrayList<>();
    private final boolean pictures;
    private int pictureCount;

    /** With pictures, each screen reached is saved as a picture too. */
    public AppHost(boolean pictures) throws PackageManager.NameNotFoundException {
        this.pictures = pictures;
        Server.start();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Launches the manifest's launcher activity and runs the app for the given time. */
    public Activity launch(long millis) {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        return run(millis);
    }

    /** Starts an activity as the app would with this intent, and runs the app for the given time. */
    public Activity open(Intent intent, long millis) {
        if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        start(intent, null);
        return run(millis);
    }

    /** Runs the app until the condition holds or the given time has passed both on the app's clock and on the real
     * one (the server answers on real threads); tells whether it held. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long t = 0; (t <= millis || System.currentTimeMillis() < end) && !condition.getAsBoolean(); t += 50) run(0);
        return condition.getAsBoolean();
    }

    /** Finishes every activity, as the system does when the app is closed. */
    public void close() {
        // Requests in flight are answered first, while their screens live: an answer coming after would reach a
        // finished screen, in this test or the next. Then work already posted runs (Volley's ImageLoader delivers
        // images in 100 ms batches): Robolectric drops what is still queued when a test ends, while the app's
        // singletons live on for the next test in this JVM.
        runUntil(() -> inFlight() == 0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        while (!stack.isEmpty()) end(stack.peek());
    }

    /** Steps of a test that may throw. */
    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with each connection the app opens taking the route given for its address, as a network in
     * between would; then connections go direct again. */
    static void throughNetwork(Function<URI, Proxy> route, Steps steps) throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(route.apply(uri));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** The requests the app has sent whose answer is not yet delivered (Volley keeps each until then). */
    private int inFlight() {
        int[] count = {0};
        VolleySingleton.getVolleySingleton(app).getRequestQueue().cancelAll(request -> {
            count[0]++;
            return false; // counted, not cancelled
        });
        return count[0];
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for the given app time, letting the server's answers arrive; follows each start and finish. */
    public Activity run(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return top();
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                ActivityController<? extends Activity> asker = next.requestCode >= 0 ? stack.peek() : null;
                if (clearTop(next.intent, asker)) {
                    changed = true;
                    continue;
                }
                if (next.intent.getComponent() != null && !stack.isEmpty() && !top().isFinishing()) {
                    ActivityController<? extends Activity> below = stack.peek();
                    below.pause();
                    start(next.intent, asker);
                    below.stop();
                } else if (next.intent.getComponent() != null) {
                    start(next.intent, asker);
                } else {
                    System.out.println("host: no activity for " + next.intent);
                }
                changed = true;
            }
            for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
                if (c.get().isFinishing()) {
                    finish(c);
                    changed = true;
                    break;
                }
            }
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TOP with the intent's activity in the stack: finishes every activity above it, and (standard
     * launch mode) it too, starting a new one, unless FLAG_ACTIVITY_SINGLE_TOP hands it the intent; tells whether so. */
    private boolean clearTop(Intent intent, ActivityController<? extends Activity> asker) {
        ActivityController<? extends Activity> found = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (found == null && c.get().getComponentName().equals(intent.getComponent())) found = c;
        }
        if (found == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return false;
        boolean wasTop = found == stack.peek();
        while (stack.peek() != found) end(stack.peek());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            end(found);
            start(intent, asker);
        } else if (wasTop) {
            found.newIntent(intent);
        } else {
            resume(found, intent);
        }
        return true;
    }

    private void start(Intent intent, ActivityController<? extends Activity> asker) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (asker != null) askers.put(c, asker);
            stack.push(c);
            reached.add(cls.getSimpleName());
            System.out.println("host: reached " + cls.getSimpleName());
            c.setup();
            if (pictures) picture(cls.getSimpleName());
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(ActivityController<? extends Activity> c) {
        boolean wasTop = c == stack.peek();
        end(c);
        if (wasTop && !stack.isEmpty()) resume(stack.peek(), null);
    }

    /** Takes the activity out of the stack and destroys it; the result it was started for waits for the one that asked. */
    private void end(ActivityController<? extends Activity> c) {
        stack.remove(c);
        results.remove(c);
        ActivityController<? extends Activity> asker = askers.remove(c);
        ShadowActivity shadow = shadowOf(c.get());
        Intent result = copy(shadow.getResultIntent());
        c.pause().stop().destroy();
        if (stack.contains(asker)) {
            results.computeIfAbsent(asker, a -> new ArrayList<>())
                    .add(() -> shadowOf(asker.get()).receiveResult(c.getIntent(), shadow.getResultCode(), result));
        }
    }

    /** Brings the activity back to top: restarts it, hands it the new intent if any and its results, then resumes it
     * unless it finished on them (Android does not resume a finishing activity). */
    private void resume(ActivityController<? extends Activity> c, Intent intent) {
        c.restart();
        if (intent != null) c.newIntent(intent);
        List<Runnable> handed = results.remove(c);
        if (handed != null) handed.forEach(Runnable::run);
        if (!c.get().isFinishing()) c.resume();
        System.out.println("host: back to " + c.get().getClass().getSimpleName());
    }

    /** The result as the system hands it on: a copy taken at the finish, not the finished activity's own objects. */
    private static Intent copy(Intent intent) {
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Saves a picture of the top screen as target/screens/NN-name.png. */
    public File picture(String name) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++pictureCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
