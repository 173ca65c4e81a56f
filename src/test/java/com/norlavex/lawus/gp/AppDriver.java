package com.norlavex.lawus.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.onestore.extern.iap.InAppPurchaseService;
import com.onestore.extern.iap.PurchaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays the phone for the start and the app's tests, inside Robolectric: starts the launcher
 * activity, creates on top each activity the app starts (handing results back to the one that
 * asked), runs the main looper while other threads answer, plays the web views' page loads, and
 * acts on the top screen. The phone has the ONE store app's stand-ins installed.
 */
public class AppDriver {
    private static final String ONE_STORE = "com.skt.skaf.OA00018282";

    /** The address each web view loaded last and that was fetched for it. */
    private static final Map<WebView, String> fetched = new WeakHashMap<>();

    /** A screen on the stack, with the screen that started it for a result, if any. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private final PrintStream out;
    private int toastsSeen = ShadowToast.shownToastCount();
    private long clock = System.nanoTime();

    /** out receives toasts and starts outside the app as they come; null keeps quiet. */
    AppDriver(PrintStream out) {
        this.out = out;
    }

    MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installOneStore(app);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return (MainActivity) screens.get(0).controller.get();
    }

    Activity top() {
        return screens.get(screens.size() - 1).controller.get();
    }

    Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void click(String idName) throws InterruptedException {
        find(idName).performClick();
        settle();
    }

    void type(String idName, String text) throws InterruptedException {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    void back() throws InterruptedException {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.cancel();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** A view of the shown dialog, else of the top screen, by its id name. */
    View find(String idName) {
        Activity activity = top();
        Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on "
                    + (dialog != null ? "the dialog" : activity.getClass().getSimpleName()));
        }
        return view;
    }

    /** The top screen's visible views (id name, kind, text), then the shown dialog's. */
    void show(PrintStream print) {
        Activity activity = top();
        print.println("[screen] " + activity.getClass().getSimpleName());
        print(print, activity.getWindow().getDecorView(), activity, false);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            print.println("[dialog]");
            print(print, dialog.getWindow().getDecorView(), activity, true);
        }
    }

    /** Prints the views with an id of the app (or, for a dialog, any id) or with a text. */
    private void print(PrintStream print, View view, Activity activity, boolean frameworkIds) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        boolean named = view.getId() > 0 && (frameworkIds
                || !activity.getResources().getResourcePackageName(view.getId()).equals("android"));
        if (named || text != null && !text.isEmpty()) {
            String name = named ? activity.getResources().getResourceEntryName(view.getId()) : "-";
            print.println("  " + name + " " + view.getClass().getSimpleName() + (text != null ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(print, group.getChildAt(i), activity, frameworkIds);
            }
        }
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            if (out != null) {
                out.println("[start] outside the app: " + intent);
            }
            return;
        }
        ActivityInfo activityInfo = info.activityInfo;
        String name = activityInfo.targetActivity != null ? activityInfo.targetActivity : activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            if (!screens.isEmpty()) {
                screens.get(screens.size() - 1).controller.pause();
            }
            screens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + intent, e);
        }
    }

    /**
     * Runs what the main looper holds, lets other threads answer, and follows starts and finishes.
     * The looper's clock follows the real one, so timers such as the SDK's cooldown run as on a phone.
     */
    void settle() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < 100 && quiet < 4; round++) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            boolean changed = followScreens() | followWebPages(top().getWindow().getDecorView());
            printToasts();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
    }

    /**
     * Robolectric keeps one queue of started activities for the whole app, so a start for a result
     * is taken to come from the top screen, the one the user acts on.
     */
    private boolean followScreens() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            start(started.intent, top(), started.requestCode);
            changed = true;
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                screens.remove(i);
                screen.controller.pause().stop().destroy();
                if (screen.caller != null && screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(screen.caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                screens.get(screens.size() - 1).controller.resume();
                changed = true;
            }
        }
        return changed;
    }

    private boolean followWebPages(View view) {
        if (view instanceof WebView) {
            return followWebPage((WebView) view);
        }
        boolean changed = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                changed |= followWebPages(((ViewGroup) view).getChildAt(i));
            }
        }
        return changed;
    }

    /**
     * Plays the phone's web view for the page it loaded last, as a phone's web view does: fetches
     * the address and hands a redirect's address to the web view's client. Pages are not rendered,
     * and the phone reaches only the passport stand-in. True when a page was fetched.
     */
    public static boolean followWebPage(WebView web) {
        String address = shadowOf(web).getLastLoadedUrl();
        try {
            if (address == null || address.equals(fetched.get(web))
                    || !new URL(address).getAuthority().equals(eglsnative.PassportServer.address())) {
                return false;
            }
            fetched.put(web, address);
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (status / 100 == 3 && location != null) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(address), location).toString());
            }
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Installs an app the phone has, known by its package name only. */
    public static void installApp(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs the ONE store app's stand-ins: its purchase service, bound by its action, and its purchase screen. */
    public static void installOneStore(Application app) throws Exception {
        ComponentName service = new ComponentName(ONE_STORE, InAppPurchaseService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.onestore.extern.iap.InAppPurchaseService.ACTION"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new InAppPurchaseService());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(ONE_STORE, PurchaseActivity.class.getName()));
    }

    private void printToasts() {
        int shown = ShadowToast.shownToastCount();
        if (shown > toastsSeen) {
            toastsSeen = shown;
            if (out != null) {
                out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Closes every screen, the game's last, as when the app is left. */
    void finishAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).controller.pause().stop().destroy();
        }
        screens.clear();
    }
}
