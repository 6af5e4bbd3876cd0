/*
 * Runs the client as a child JVM with the mixin agent, sodium listed in standin.mods and the
 * self-test set to 5, then judges it by its output and files. Given a dirt path it must log the
 * teleport and report, save six screenshots that are not all alike and exit cleanly; given none,
 * it must take the fallback.
 */
package dev.galvimex.lucid;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import standin.MixinHost;

/** The stand-in client started as the README starts it, with sodium present and -Dlucid.selftest=5. */
class SelfTestRunTest {

    private static Process start(Path gameDir, String... flags) throws Exception {
        String agent = Path.of(MixinHost.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // The child uses this JVM's java binary and class path; the relative texture folder
        // resolves against the working directory it inherits.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.mods=sodium", "-Dlucid.selftest=5", "-javaagent:" + agent,
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
                "--gameDir", gameDir.toString(), "--textures", "../example/textures"));
        command.addAll(Arrays.asList(flags));
        // Merging stderr into stdout keeps every log line in one stream, which the tests search.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Test
    void selfTestFramesThePathShootsEveryModeReportsAndStops() throws Exception {
        Path gameDir = Files.createTempDirectory("lucid-selftest");
        Process client = start(gameDir, "--dirtPath", "5,63,3");
        // readAllBytes returns only when the child closes its output, normally on exit, so the
        // two-minute wait mostly confirms it ended.
        String log = new String(client.getInputStream().readAllBytes());
        assertTrue(client.waitFor(2, TimeUnit.MINUTES));
        assertEquals(0, client.exitValue(), log);
        // the camera 8.5 blocks toward -X of the path and 3.2 above it, looking along +X
        assertTrue(log.contains("/tp @s -3.50 66.20 3.50 -90.0 18.0"), log);
        assertTrue(log.contains("[Lucid] self-test report:") && log.contains("boundsTable=true"), log);
        Set<String> shots = new HashSet<>();
        for (String shot : List.of("path-1-vanilla", "path-2-smooth", "path-3-sharp_8x", "far-1-vanilla", "far-2-smooth", "far-3-sharp_8x")) {
            // Each file's bytes become a string so the set compares contents; a missing screenshot
            // throws here and fails the test.
            shots.add(Arrays.toString(Files.readAllBytes(gameDir.resolve("screenshots/lucid-" + shot + ".png"))));
        }
        assertTrue(shots.size() > 1, "the modes look different");
    }

    @Test
    void withoutADirtPathTheHoverViewIsUsed() throws Exception {
        Process client = start(Files.createTempDirectory("lucid-selftest"));
        try (BufferedReader log = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
            String line;
            // Stops at the no-path message; any framing line before it means the path branch ran.
            while ((line = log.readLine()) != null && !line.contains("[Lucid] self-test: no dirt path within range")) {
                assertFalse(line.contains("framing dirt path"), line);
            }
            assertNotNull(line, "the no-path branch was taken");
        } finally {
            client.destroyForcibly();
        }
    }
}
