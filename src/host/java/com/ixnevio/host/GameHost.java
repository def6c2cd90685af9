/*
 * Drives the app's launcher activity from standard input under Robolectric and prints what each
 * command causes. run() reads lines on a daemon thread into a queue and hands each one to
 * command(). command() either acts on the host itself (launch, click, press, wait and so on) or
 * calls a public game method by reflection through call(). settle() then runs the main looper
 * until it is quiet, and report() drains and prints what the app did. game is the last launcher
 * activity built and receives the calls; front is the last activity of any kind and receives
 * clicks; report()'s counters and map let each toast, dialog and notification change print once.
 */
package com.ixnevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric, its host here, the way the game engine does: the launcher
 * activity (GameCenterActivity) is created through the manifest, then each line on standard input
 * is a command. A line "method arg ..." calls that public method of the game activity on the UI
 * thread, as the game calls it ("quoted args" may hold spaces). The other commands:
 *   launch | demo                  launch the game again | launch the demo app's MainActivity
 *   click ID                       click the view with that id name in the front activity
 *   press positive|negative        press a button of the last alert dialog
 *   wait SECONDS                   let time pass (alarms, time-outs)
 *   debug on|off                   switch debug mode (the test panel) and relaunch the game
 *   background | foreground        put the app behind another app, or in front again
 * After each command, and whenever something arrives between commands, the looper runs until things
 * settle, and what reached the game (UnitySendMessage), toasts, dialogs, notifications and started
 * activities and services are printed. Started activities and services of the app itself are started.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Services built by report(), keyed by class name, so a service started again gets
     * onStartCommand on the same instance without a second create.
     */
    private final Map<String, Service> services = new HashMap<String, Service>();
    /**
     * A distinct String object: the loop compares by identity (!=), so an input line with the same
     * words is still a command, and only this sentinel ends the run.
     */
    private static final String END = new String("end of input");
    /**
     * Notification id mapped to the post time last printed; report() uses it to print new or
     * reposted notifications and to notice removed ones.
     */
    private final Map<Integer, Long> notifications = new HashMap<Integer, Long>();
    /**
     * Target of reflective calls; set only when the launcher component is built.
     */
    private Activity game;
    /**
     * The activity built most recently, launcher or not; click looks up ids in it.
     */
    private Activity front;
    /**
     * Toasts already printed; report() prints one line for each toast beyond this count.
     */
    private int toasts;
    /**
     * Index in ShadowDialog's shown list of the first dialog not yet printed.
     */
    private int dialogs;

    @Test
    public void run() throws Exception {
        // Alarms the app sets are scheduled on the looper, so they fire when 'wait' moves the
        // clock.
        ShadowAlarmManager.setAutoSchedule(true);
        launchGame();
        // Prints what the launch itself produced, before any command is read.
        report();
        // Standard input is read on its own thread, so that between commands the looper still runs
        // and what arrives meanwhile (a pushed message, say) is printed at once.
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.put(line);
                    }
                    // After the last line the sentinel is queued, so the main loop stops.
                    lines.put(END);
                } catch (Exception e) {
                    // A read error ends the run the same way end of input does.
                    lines.add(END);
                }
            }
        });
        // Daemon, so a reader still blocked on standard input does not keep the JVM alive after
        // the test returns.
        reader.setDaemon(true);
        reader.start();
        // Polls every 50 ms: null means no line yet, which gives a chance to check the looper
        // between commands; only the END object stops the loop.
        for (String line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) != END; ) {
            if (line == null) {
                // Work posted while no command ran, such as a network answer or a push, is settled
                // and reported here; an idle looper prints nothing.
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    settle();
                    report();
                }
                continue;
            }
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A failing command (a bad number, a missing view, an exception from the invoked
            // method) is printed with "!" and the run goes on; settle and report still run.
            try {
                command(tokens(line));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            report();
        }
    }

    /**
     * words holds at least one word, because blank lines were skipped; words beyond those a
     * command reads are ignored.
     */
    private void command(List<String> words) throws Exception {
        String name = words.get(0);
        switch (name) {
            case "launch":
                launchGame();
                return;
            case "demo":
                // Builds the demo activity by class name without an intent; front changes but game
                // does not, so later method calls still reach the game.
                front = Robolectric.buildActivity(Class.forName("com.example.udppushtest2.MainActivity").asSubclass(Activity.class))
                        .setup().get();
                return;
            case "click":
                // An id name unknown to the app's resources leaves no view to click; the command
                // fails and run() prints the error.
                View view = front.findViewById(app.getResources().getIdentifier(words.get(1), "id", app.getPackageName()));
                view.performClick();
                return;
            case "press":
                // Any word other than positive presses the negative button; for example, 'press
                // cancel' presses negative.
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                alert.getButton("positive".equals(words.get(1)) ? DialogInterface.BUTTON_POSITIVE
                        : DialogInterface.BUTTON_NEGATIVE).performClick();
                return;
            case "wait":
                // idleFor moves the looper's clock ahead by that many seconds and runs every task
                // and alarm that falls due within them.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words.get(1))));
                return;
            case "debug":
                // 'debug on' stores "true" and any other word "false"; isDebugMode reads it with
                // Boolean.getBoolean, and the game is relaunched so a new activity is built under
                // the new value.
                System.setProperty("ixnevio.debug", String.valueOf("on".equals(words.get(1))));
                launchGame();
                return;
            case "background":
            case "foreground":
                // Replaces the process list the shadow ActivityManager reports with one entry for
                // this package; Util.isTopActivity matches it by process name and answers true
                // only for IMPORTANCE_FOREGROUND, so 'background' makes it false.
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                        app.getPackageName(), android.os.Process.myPid(), null);
                info.importance = "foreground".equals(name) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
                processes.add(info);
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
                return;
            // The first argument is registered as a known data source, 3000 ms long and with zero
            // preparation delay, before the call proceeds as in the default case.
            case "playVedio":
                // the device's media: any file or address plays for three seconds
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(words.get(1)),
                        new ShadowMediaPlayer.MediaInfo(3000, 0));
                call(name, words.subList(1, words.size()));
                return;
            default:
                call(name, words.subList(1, words.size()));
        }
    }

    /**
     * Resolves the launcher activity from the manifest, so each relaunch builds a fresh instance
     * that becomes game.
     */
    private void launchGame() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch);
    }

    private void startActivity(Intent intent) throws Exception {
        // The component must name a class on the classpath; setup() takes the activity through
        // create, start, resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        front = Robolectric.buildActivity(type, intent).setup().get();
        // Only an intent for the launcher component replaces game; other activities of this app
        // started from report() only become front.
        if (intent.getComponent().equals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent())) {
            game = front;
        }
    }

    private void call(String name, List<String> args) throws Exception {
        // The first public method, inherited ones included, whose name and argument count match is
        // invoked; overloads are told apart only by count, so 'stepInfo 3' and 'stepInfo 3 1'
        // reach different methods.
        for (Method method : game.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.size()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String arg = args.get(i);
                    // int and boolean parameters are parsed from the word: "true" in any case
                    // gives true, anything else false, and a non-number for int throws; every
                    // other parameter type receives the raw string.
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(arg)
                            : types[i] == boolean.class ? (Object) Boolean.parseBoolean(arg) : arg;
                }
                method.invoke(game, values);
                return;
            }
        }
        System.out.println("! no public method " + name + " with " + args.size() + " arguments");
    }

    /** Runs the main looper until it has stayed idle for a while (network answers come late). */
    private void settle() throws InterruptedException {
        long quietSince = System.nanoTime();
        long start = quietSince;
        // quietSince resets whenever the looper had work, so this returns after 700 ms without
        // posted work or after 20 s in all, whichever comes first; the 20 ms sleep lets background
        // threads (network, downloads) post their results.
        while (System.nanoTime() - quietSince < 700_000_000L && System.nanoTime() - start < 20_000_000_000L) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.nanoTime();
            }
            Thread.sleep(20);
        }
    }

    private void report() throws Exception {
        // Each started activity is drained and printed; those of this package are built and
        // settled at once, and any activities they start are picked up by the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Started activity: " + intent);
            if (isOwn(intent.getComponent())) {
                startActivity(intent);
                settle();
            }
        }
        // Services of this package are created once and kept in services, then get onStartCommand
        // for each start, always with startId 1; services of other packages are only printed.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("Started service: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
            if (isOwn(intent.getComponent())) {
                Service service = services.get(intent.getComponent().getClassName());
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Service.class), intent).create().get();
                    services.put(intent.getComponent().getClassName(), service);
                }
                service.onStartCommand(intent, 0, 1);
                settle();
            }
        }
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        // Dialogs shown since the last report are printed in show order: alert dialogs with their
        // title and message, others by class name and whether they still show.
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            if (dialog instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
                        + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                System.out.println("Dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing" : " closed"));
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> active = new HashSet<Integer>();
        // A notification prints when its id is new or its post time changed, so a repost under the
        // same id prints again and an untouched one stays silent.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            active.add(posted.getId());
            Long before = notifications.put(posted.getId(), posted.getPostTime());
            // before is a Long and getPostTime returns a long, so != unboxes and compares the
            // values.
            if (before == null || before != posted.getPostTime()) {
                Notification n = posted.getNotification();
                System.out.println("Notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Iterates over a copy because entries are removed from notifications inside the loop;
        // each id no longer active prints once as removed.
        for (Integer id : new ArrayList<Integer>(notifications.keySet())) {
            if (!active.contains(id)) {
                notifications.remove(id);
                System.out.println("Notification " + id + " removed");
            }
        }
    }

    private boolean isOwn(ComponentName component) {
        // Intents without a component, such as an implicit view intent, count as foreign and are
        // only printed.
        return component != null && component.getPackageName().equals(app.getPackageName());
    }

    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<String>();
        // A quoted run becomes one word without its quotes (group 1), and anything else splits on
        // whitespace (group 2); for example, accountLogin "a b|pw" gives accountLogin and a b|pw,
        // and "" gives an empty word.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
