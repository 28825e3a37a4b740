package com.example.hanwha;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the stand-in servers (stubs/servers/StandInServers.java) as their own process for the tests,
 * and keeps what they print so a test can see a request arrive.
 */
public final class ServerProcess {
    private static Process process;
    private static String version;
    static final List<String> output = new CopyOnWriteArrayList<>();

    /** Starts the servers answering the given app version, unless they already do. */
    public static synchronized void start(String appVersion) throws Exception {
        if (process != null && process.isAlive() && appVersion.equals(version)) return;
        if (process != null) process.destroy();
        if (process != null) process.waitFor();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/servers/StandInServers.java", "--version=" + appVersion).redirectErrorStream(true).start();
        version = appVersion;
        Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.contains("stand-in servers ready")) System.out.println(line);
        Thread drain = new Thread(() -> reader.lines().forEach(l -> { System.out.println(l); output.add(l); }));
        drain.setDaemon(true);
        drain.start();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        await(condition, true);
    }

    /** Waits in real time for a condition that a worker thread makes true, leaving the looper alone. */
    public static void waitOffLooper(BooleanSupplier condition) throws InterruptedException {
        await(condition, false);
    }

    private static void await(BooleanSupplier condition, boolean runLooper) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            if (runLooper) ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until the servers have printed a line containing all the given parts. */
    public static String awaitOutput(String... parts) throws InterruptedException {
        String[] found = new String[1];
        waitFor(() -> output.stream().filter(l -> List.of(parts).stream().allMatch(l::contains))
                .peek(l -> found[0] = l).findFirst().isPresent());
        return found[0];
    }
}
