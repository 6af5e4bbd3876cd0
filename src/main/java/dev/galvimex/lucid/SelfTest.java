/*
 * Runs an automated client-side visual and performance test, registered on the game event bus only
 * when the lucid.selftest system property is present. All of the work happens in the per-tick
 * handler, which counts ticks spent in a world and moves through fixed stages. It switches to
 * spectator at tick 40 and lifts the player to y 96 at tick 60. At the wait tick it frames a dirt
 * path (setup 0), then a hover view (setup 1), each cycling three filtering modes with FPS samples
 * and a screenshot. An interleaved benchmark (setup 2) follows, after which report logs the
 * results together with atlas and render state and stops the game. Mode changes go through
 * LucidConfig.setFiltering, so they only take effect once the config is loaded.
 */
package dev.galvimex.lucid;

import dev.galvimex.lucid.atlas.SpriteBoundsTable;
import dev.galvimex.lucid.render.AtlasFilter;
import dev.galvimex.lucid.render.SodiumShaderPatcher;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.opengl.GL11;

/**
 * Automated self-test, armed only when run with {@code -Dlucid.selftest}.
 *
 * <p>After the world loads it teleports the player to framing positions and
 * cycles the filtering modes, saving a screenshot per mode. It then runs an
 * interleaved frame-rate benchmark, logs a report and closes the game.
 */
final class SelfTest {

    /**
     * Each mode takes MODE_TICKS, so one framing stage lasts 3 × 80 = 240 ticks.
     */
    private static final LucidConfig.Filtering[] MODES = {
            LucidConfig.Filtering.VANILLA, LucidConfig.Filtering.SMOOTH, LucidConfig.Filtering.SHARP_8X};
    /**
     * Within each 80-tick slot, the mode is set at phase 0, FPS is read at 40 and 60, and the
     * screenshot is taken at 79.
     */
    private static final int MODE_TICKS = 80;
    /** Interleaved benchmark order, 60 ticks per mode-slice. */
    private static final LucidConfig.Filtering[] BENCH = {
            LucidConfig.Filtering.VANILLA, LucidConfig.Filtering.SHARP_8X, LucidConfig.Filtering.SMOOTH,
            LucidConfig.Filtering.VANILLA, LucidConfig.Filtering.SHARP_8X, LucidConfig.Filtering.SMOOTH,
            LucidConfig.Filtering.VANILLA, LucidConfig.Filtering.SHARP_8X, LucidConfig.Filtering.SMOOTH,
            LucidConfig.Filtering.VANILLA, LucidConfig.Filtering.SHARP_16X, LucidConfig.Filtering.SHARP_4X,
            LucidConfig.Filtering.VANILLA, LucidConfig.Filtering.SHARP_16X, LucidConfig.Filtering.SHARP_4X,
    };
    /**
     * The 15 slices × 60 ticks run for 900 ticks; with two samples per slice, VANILLA collects
     * n=10, SHARP_8X and SMOOTH n=6, and SHARP_16X and SHARP_4X n=4.
     */
    private static final int BENCH_TICKS = 60;

    /**
     * In ticks, the parsed seconds times 20, never below 100, so it always falls after the tick-40
     * and tick-60 steps in the else-if chain.
     */
    private final int waitTicks;
    /**
     * Counts only ticks that have both a level and a player, and is never reset.
     */
    private int ticksInLevel;
    // < 0: waiting; 0: framing the path, 1: framing the far hover, 2: benchmarking
    private int setup = -1;
    /**
     * Set to the tick after a stage begins, so t is 0 on the first tick the stage branch sees and
     * phase 0 applies the first mode.
     */
    private int setupStart;
    private final List<String> fpsReport = new ArrayList<>();
    /**
     * Holds the two readings of the current mode, averaged with integer division when the
     * screenshot is taken.
     */
    private final int[] fpsSamples = new int[2];
    /**
     * EnumMap iterates in declaration order, so the report lists vanilla, smooth, sharp_4x,
     * sharp_8x, sharp_16x whatever the benchmark order.
     */
    private final EnumMap<LucidConfig.Filtering, List<Integer>> bench =
            new EnumMap<>(LucidConfig.Filtering.class);

    private SelfTest(int waitTicks) {
        this.waitTicks = waitTicks;
    }

    /** Call from the mod constructor. No-op unless the property is set. */
    static void install() {
        String value = System.getProperty("lucid.selftest");
        if (value == null) {
            return;
        }
        int seconds;
        try {
            // A value that does not parse falls back to 20 seconds, and Math.max below raises
            // anything under 5 seconds to 5, so 3 becomes 100 ticks.
            seconds = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            seconds = 20;
        }
        NeoForge.EVENT_BUS.register(new SelfTest(Math.max(5, seconds) * 20));
        Lucid.LOGGER.info("[Lucid] Self-test armed: screenshots {} s after the world loads.", seconds);
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Ticks without a loaded world do not advance the schedule.
        if (mc.level == null || mc.player == null) {
            return;
        }
        ticksInLevel++;

        if (ticksInLevel == 40) {
            mc.player.connection.sendCommand("gamemode spectator");
        } else if (ticksInLevel == 60) {
            // The ~ keeps the current x and z and changes only the height.
            mc.player.connection.sendCommand("tp @s ~ 96 ~");
            mc.player.setXRot(16.0f);
        } else if (ticksInLevel == waitTicks) {
            // Clears pending GL error flags so the glError value in the report reflects only
            // errors raised after this point.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // Drain any errors accumulated so far.
            }
            beginSetup(mc, 0);
        } else if (setup == 2) {
            // For example, t=725 gives segment 12 (VANILLA) and phase 5; at t=900 the segment
            // reaches 15, past the end of BENCH, and the run ends.
            int t = ticksInLevel - setupStart;
            int segment = t / BENCH_TICKS;
            int phase = t % BENCH_TICKS;
            if (segment >= BENCH.length) {
                report();
                mc.stop();
                return;
            }
            // Sampling at phase 30 and 59 means the first reading comes 30 ticks after the switch.
            if (phase == 0) {
                LucidConfig.get().setFiltering(BENCH[segment]);
            } else if (phase == 30 || phase == BENCH_TICKS - 1) {
                // Sample twice per slice: midway and at the end.
                bench.computeIfAbsent(BENCH[segment], k -> new ArrayList<>())
                        .add(mc.getFps());
            }
        } else if (setup >= 0) {
            // For example, t=170 is mode 2 (SHARP_8X) at phase 10; at t=240 the mode index reaches
            // 3, so setup 0 hands over to setup 1, and setup 1 hands over to the benchmark
            // starting on the next tick.
            int t = ticksInLevel - setupStart;
            int mode = t / MODE_TICKS;
            int phase = t % MODE_TICKS;
            if (mode >= MODES.length) {
                if (setup == 0) {
                    beginSetup(mc, 1);
                } else {
                    setup = 2;
                    setupStart = ticksInLevel + 1;
                }
                // Returning here keeps the transition tick from also applying a mode.
                return;
            }
            if (phase == 0) {
                LucidConfig.get().setFiltering(MODES[mode]);
            } else if (phase == 40) {
                fpsSamples[0] = mc.getFps();
            } else if (phase == 60) {
                fpsSamples[1] = mc.getFps();
            } else if (phase == MODE_TICKS - 1) {
                // Gives names such as lucid-far-3-sharp_8x, where the number is the 1-based
                // position in MODES.
                String name = "lucid-" + (setup == 0 ? "path" : "far") + "-" + (mode + 1) + "-"
                        + MODES[mode].name().toLowerCase(Locale.ROOT);
                shoot(mc, name);
                // Adds an entry such as path/smooth=57, the integer mean of the readings taken at
                // phases 40 and 60.
                fpsReport.add(String.format(Locale.ROOT, "%s/%s=%d",
                        setup == 0 ? "path" : "far", MODES[mode].name().toLowerCase(Locale.ROOT),
                        (fpsSamples[0] + fpsSamples[1]) / 2));
            }
        }
    }

    /**
     * @param setup 0 frames the nearest dirt path (or the hover view if there
     *              is none), 1 hovers 24 blocks above the player.
     */
    private void beginSetup(Minecraft mc, int setup) {
        this.setup = setup;
        this.setupStart = ticksInLevel + 1;
        BlockPos here = mc.player.blockPosition();
        if (setup == 0) {
            // With a radius of 12 chunks, this scans a 25 × 25 block of chunks around the player.
            BlockPos path = findNearest(mc, here, 12);
            if (path != null) {
                // Places the camera 8.5 blocks toward negative x and 3.2 above the path, with yaw
                // -90 facing positive x toward it and pitch 18 looking down.
                tp(mc, path.getX() - 8.5, path.getY() + 3.2, path.getZ() + 0.5, -90.0f, 18.0f);
                Lucid.LOGGER.info("[Lucid] self-test: framing dirt path at {}", path.toShortString());
            } else {
                Lucid.LOGGER.info("[Lucid] self-test: no dirt path within range, using the hover view twice");
                // Reuses the tick-60 view at y 96 with pitch 16, keeping the current yaw.
                tp(mc, here.getX() + 0.5, 96.0, here.getZ() + 0.5, mc.player.getYRot(), 16.0f);
            }
        } else {
            // The position is relative to wherever setup 0 left the player, so the hover sits 24
            // blocks above that camera spot.
            tp(mc, here.getX() + 0.5, here.getY() + 24.0, here.getZ() + 0.5, mc.player.getYRot(), 12.0f);
        }
    }

    private static void tp(Minecraft mc, double x, double y, double z, float yaw, float pitch) {
        // Locale.ROOT keeps a dot as the decimal separator in the command's numbers.
        mc.player.connection.sendCommand(String.format(Locale.ROOT,
                "tp @s %.2f %.2f %.2f %.1f %.1f", x, y, z, yaw, pitch));
    }

    /** Finds the dirt path closest to center within chunkRadius chunks and 48 blocks vertically. */
    private static BlockPos findNearest(Minecraft mc, BlockPos center, int chunkRadius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        ChunkPos origin = new ChunkPos(center);
        // The vertical window is clamped to the build limits, so a center at y 100 scans 52 to 148
        // when both lie within the world.
        int minY = Math.max(mc.level.getMinBuildHeight(), center.getY() - 48);
        int maxY = Math.min(mc.level.getMaxBuildHeight() - 1, center.getY() + 48);
        for (int cx = origin.x - chunkRadius; cx <= origin.x + chunkRadius; cx++) {
            for (int cz = origin.z - chunkRadius; cz <= origin.z + chunkRadius; cz++) {
                // Passing false means chunks not already loaded at FULL status are skipped rather
                // than loaded.
                ChunkAccess chunk = mc.level.getChunk(cx, cz, ChunkStatus.FULL, false);
                if (chunk == null) {
                    continue;
                }
                // The position is reused for every block, so a match must be copied with
                // immutable() before being kept.
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int y = minY; y <= maxY; y++) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            pos.set(cx * 16 + x, y, cz * 16 + z);
                            if (chunk.getBlockState(pos).is(Blocks.DIRT_PATH)) {
                                double d = pos.distSqr(center);
                                // Only a strictly smaller squared distance replaces the best
                                // match, so among equally distant paths the first one scanned
                                // wins; with no match at all the result is null.
                                if (d < bestDistance) {
                                    bestDistance = d;
                                    best = pos.immutable();
                                }
                            }
                        }
                    }
                }
            }
        }
        return best;
    }

    private static void shoot(Minecraft mc, String name) {
        // Writes the image under the game directory and logs the message the callback receives.
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.getMainRenderTarget(),
                (msg) -> Lucid.LOGGER.info("[Lucid] self-test: {}", msg.getString()));
    }

    private void report() {
        StringBuilder benchReport = new StringBuilder();
        for (var entry : bench.entrySet()) {
            List<Integer> samples = entry.getValue();
            // Every list has at least one sample, because entries are created on their first add;
            // the orElse defaults only cover the empty case.
            int min = samples.stream().mapToInt(Integer::intValue).min().orElse(0);
            int max = samples.stream().mapToInt(Integer::intValue).max().orElse(0);
            double mean = samples.stream().mapToInt(Integer::intValue).average().orElse(0.0);
            // Produces entries such as vanilla=60(58..62,n=10), with the mean rounded to a whole
            // number.
            benchReport.append(String.format(Locale.ROOT, " %s=%.0f(%d..%d,n=%d)",
                    entry.getKey().name().toLowerCase(Locale.ROOT), mean, min, max, samples.size()));
        }
        Lucid.LOGGER.info("[Lucid] self-test bench (far view, interleaved, fps counter):{}",
                benchReport);
        // glGetError returns one pending flag, printed in hex, where 0 means no error is pending.
        Lucid.LOGGER.info("[Lucid] self-test report: fps {} | boundsTable={} atlas={}x{} mip={} cell={} taps={} sodiumPatched={} glError=0x{}",
                String.join(" ", fpsReport),
                SpriteBoundsTable.ready(),
                SpriteBoundsTable.atlasWidth(), SpriteBoundsTable.atlasHeight(),
                SpriteBoundsTable.mipLevel(), SpriteBoundsTable.cellSize(),
                AtlasFilter.activeTaps(),
                SodiumShaderPatcher.patchedCount(),
                Integer.toHexString(GL11.glGetError()));
    }
}
