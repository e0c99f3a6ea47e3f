/*
 * Robolectric tests launch CodeUpdateActivity with start and check what it leaves behind: library
 * files moved from external gamelibs into the private libs folder, UnityPlayer's custom dirs,
 * messages to Unity, started intents, alarms and process kills. UnityPlayer's messages and custom
 * dirs are static fields shared by every test, so setUp resets them before each one. Messages to
 * Unity are read back with lastMessage. The RestartClient test runs RestartClientRun in a child
 * JVM and checks what that child prints.
 */
package game.wod.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import com.google.android.gms.common.ConnectionResult;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CodeUpdateActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // On a device this is the app's native library folder; CodeUpdateActivity lists it.
        File lib = new File(app.getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        // Each test starts from an empty message list and no custom dirs, so an earlier test's hot
        // update cannot satisfy a later assertion.
        UnityPlayer.messages.clear();
        UnityPlayer.customLibraryDir = null;
        UnityPlayer.customMetaDir = null;
    }

    private static CodeUpdateActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so anything the activity
        // does at launch, such as the hot update, is done when this returns.
        return Robolectric.buildActivity(CodeUpdateActivity.class, intent).setup().get();
    }

    private static String[] lastMessage() {
        // Each message is {object, method, argument}; calling this before any message has been
        // sent throws IndexOutOfBoundsException.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void cpuTypeIsThisMachines() {
        String arch = System.getProperty("os.arch");
        // For example, os.arch "amd64" or "i686" counts as x86 and expects "x86", "aarch64"
        // expects "arm64", and anything else expects "arm".
        boolean x86 = arch.matches("x86.*|amd64|i.86");
        CodeUpdateActivity a = start(null);
        assertEquals(x86 ? "x86" : arch.equals("aarch64") ? "arm64" : "arm", a.GetCpuType());
        assertEquals(x86, a.CheckSupportX86());
    }

    @Test
    public void hotUpdateMovesGameLibsIntoPrivateLibsAndPointsUnityThere() throws Exception {
        // This first launch only learns the CPU prefix; the update files are written afterwards,
        // so the second launch is the one that finds them.
        String cpu = start(null).GetCpuType();
        File gamelibs = new File(app.getExternalFilesDir(null), "gamelibs");
        gamelibs.mkdirs();
        // The code library carries the CPU prefix, e.g. "arm64_libil2cpp.so", and must land in
        // libs without it; the metadata file has no prefix.
        Files.write(new File(gamelibs, cpu + "_libil2cpp.so").toPath(), "new code".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(gamelibs, "global-metadata.dat").toPath(), "new meta".getBytes(StandardCharsets.UTF_8));

        start(null);

        File libs = app.getDir("libs", Context.MODE_PRIVATE);
        assertEquals("new code", new String(Files.readAllBytes(new File(libs, "libil2cpp.so").toPath()), StandardCharsets.UTF_8));
        assertEquals("new meta", new String(Files.readAllBytes(new File(libs, "global-metadata.dat").toPath()), StandardCharsets.UTF_8));
        // gamelibs is left empty, so the files were moved, not copied.
        assertEquals(0, gamelibs.list().length);
        assertEquals(libs.getAbsolutePath(), UnityPlayer.customLibraryDir);
        assertEquals(libs.getAbsolutePath(), UnityPlayer.customMetaDir);
    }

    @Test
    public void noUpdateLeavesUnityOnItsOwnCode() {
        start(null);
        assertEquals(null, UnityPlayer.customLibraryDir);
    }

    @Test
    public void playServicesCheckSendsTheAvailabilityCode() {
        start(null).onCheckGooglePlayServices("Main", "OnGooglePlayServices");
        // this host has no Play Store, which play-services-base answers as SERVICE_INVALID
        assertArrayEquals(new String[] {"Main", "OnGooglePlayServices", "" + ConnectionResult.SERVICE_INVALID}, lastMessage());
    }

    @Test
    public void totalMemoryIsMemTotalInBytes() throws Exception {
        // The first line of /proc/meminfo reads like "MemTotal: 8000 kB"; dropping every non-digit
        // leaves 8000, and times 1024 gives 8,192,000 bytes, so this needs a Linux host.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        assertEquals(Long.parseLong(memTotal.replaceAll("\\D", "")) * 1024, start(null).GetTotalMemory());
    }

    @Test
    public void requestPermissionAsksForMissingOnesAndReportsEachResult() {
        CodeUpdateActivity a = start(null);
        // With RECORD_AUDIO already granted and the null entry skipped, CAMERA is the only
        // permission requested, under the caller's code 7.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CodeUpdateActivity.RequestPermission(a, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, null}, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(7, request.requestCode);

        a.onRequestPermissionsResult(7, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The result reaches Unity as "permission;code", -1 being PERMISSION_DENIED.
        assertArrayEquals(new String[] {"Main", "OnPermissionResult", "android.permission.CAMERA;-1"}, lastMessage());
    }

    @Test
    public void serverJsonIsTheStartIntentsData() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dn2://start?server=s1"));
        // getServerJson gives back the launching intent's whole data URI as it is.
        assertEquals("dn2://start?server=s1", start(intent).getServerJson());
    }

    @Test
    public void installApkOpensTheInstallerForAnExistingFile() throws Exception {
        CodeUpdateActivity a = start(null);
        File apk = new File(app.getCacheDir(), "update.apk");
        // -1 while no file is at the path; 1 once a one-byte file exists there.
        assertEquals(-1, a.installAPK(apk.getPath()));
        Files.write(apk.toPath(), new byte[] {1});
        assertEquals(1, a.installAPK(apk.getPath()));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void restartAndroidAppSchedulesTheLauncherThenKillsTheProcess() {
        CodeUpdateActivity a = start(null);
        // 2 is passed through as the APP_RESTART extra of the scheduled launcher intent.
        a.restartAndroidApp(2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals("com.norvevan.dn2.MainActivity", restart.getComponent().getClassName());
        assertEquals(2, restart.getIntExtra("APP_RESTART", 0));
        // from Android 12 a PendingIntent must say whether it is mutable
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // ShadowProcess records the kill of the activity's own process instead of performing it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * RestartClient ends with System.exit(0), so it runs in a child JVM (RestartClientRun); the
     * child's shutdown hook prints the alarm that was left behind.
     */
    @Test
    public void restartClientSchedulesItselfThenExits() throws Exception {
        java.lang.Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "org.junit.runner.JUnitCore", RestartClientRun.class.getName())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that fills the pipe cannot block both
        // processes; stderr is merged into it.
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, child.waitFor());
        // type=1 is AlarmManager.RTC, in=1s means a trigger about one second after the child's
        // clock reading, and the target is CodeUpdateActivity itself.
        assertTrue(out, out.contains("alarm type=1 in=1s component=game.wod.android.CodeUpdateActivity"));
        assertFalse(out, out.contains("FAILURES"));
    }

    @RunWith(RobolectricTestRunner.class)
    public static class RestartClientRun {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            // The outer setUp does not run for this nested class, so it prepares the lib folder
            // itself.
            new File(app.getFilesDir().getParentFile(), "lib").mkdirs();
            app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
            CodeUpdateActivity a = start(null);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            long before = System.currentTimeMillis();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
                Intent i = shadowOf(alarm.operation).getSavedIntent();
                // The delay is rounded to whole seconds: a trigger 1,004 ms after before prints
                // in=1s.
                System.out.println("alarm type=" + alarm.type + " in=" + Math.round((alarm.triggerAtTime - before) / 1000.0)
                        + "s component=" + i.getComponent().getClassName());
            }));
            a.RestartClient();
        }
    }
}
