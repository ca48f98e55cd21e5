/*
 * Extends the weather mod's command tree, after WeatherCommands has built it, with a scenario
 * spawn subcommand and an ambient cloud control command. The constructor hook finds the existing
 * "pmweather" root and its "spawn" child and attaches new literal nodes under them, so Brigadier
 * dispatches to the static handlers below. The cloud handlers read or change the override held by
 * AmbientCloudManager and push it to clients. The scenario handler resolves a name to a .pmw file
 * under config/pmweather/simulations, builds a supercell at the caller's column, marks it as
 * CM1-driven, then registers and syncs it with the dimension's server weather handler.
 */
package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.command.WeatherCommands;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WeatherCommands.class, remap = false)
public class WeatherCommandsMixin {

    /**
     * Runs at RETURN so the commands registered by the constructor already exist in the
     * dispatcher; if "pmweather" or "spawn" is absent, the matching additions are skipped silently
     * rather than creating those nodes.
     */
    @Inject(method = "<init>(Lcom/mojang/brigadier/CommandDispatcher;Lnet/minecraft/commands/CommandBuildContext;)V", at = @At("RETURN"))
    private void onInit(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, CallbackInfo ci) {
        CommandNode<CommandSourceStack> pmweatherNode = dispatcher.getRoot().getChild("pmweather");
        if (pmweatherNode != null) {
            CommandNode<CommandSourceStack> spawnNode = pmweatherNode.getChild("spawn");
            if (spawnNode != null) {
                // Two forms: "spawn scenario <name>" starts at 0 seconds and "spawn scenario
                // <name> <time>" starts at the given non-negative time;
                // StringArgumentType.string() accepts one word or a quoted string.
                spawnNode.addChild(Commands.literal("scenario")
                        .then(Commands.argument("scenario_name", StringArgumentType.string())
                                .executes(context1 -> spawnScenario(context1, 0.0f))
                                .then(Commands.argument("time", FloatArgumentType.floatArg(0.0f))
                                        .executes(context1 -> spawnScenario(context1, FloatArgumentType.getFloat(context1, "time"))))
                        )
                        .build());
            }
            
            // Bare "ambientclouds" reports status, and "reset" and "auto" run the same action.
            // "<coverage> <thickness>" sets an override with density 0.5, and a third value sets
            // density too. Each value is bounded to 0–1 by its argument type, so Brigadier rejects
            // out-of-range input before any handler runs.
            pmweatherNode.addChild(Commands.literal("ambientclouds")
                    .executes(context1 -> showAmbientCloudsStatus(context1))
                    .then(Commands.literal("reset")
                            .executes(context1 -> resetAmbientClouds(context1)))
                    .then(Commands.literal("auto")
                            .executes(context1 -> resetAmbientClouds(context1)))
                    .then(Commands.argument("coverage", FloatArgumentType.floatArg(0.0f, 1.0f))
                            .then(Commands.argument("thickness", FloatArgumentType.floatArg(0.0f, 1.0f))
                                    .executes(context1 -> setAmbientClouds(context1, 
                                            FloatArgumentType.getFloat(context1, "coverage"),
                                            FloatArgumentType.getFloat(context1, "thickness"),
                                            0.5f))
                                    .then(Commands.argument("density", FloatArgumentType.floatArg(0.0f, 1.0f))
                                            .executes(context1 -> setAmbientClouds(context1,
                                                    FloatArgumentType.getFloat(context1, "coverage"),
                                                    FloatArgumentType.getFloat(context1, "thickness"),
                                                    FloatArgumentType.getFloat(context1, "density")))))
                            )
                    .build()
            );
        }
    }

    @Unique
    private static int showAmbientCloudsStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean isOverride = dev.fentezo.pmweather.cm1.AmbientCloudManager.isOverrideActive();
        float cov = dev.fentezo.pmweather.cm1.AmbientCloudManager.getEffectiveCoverage(source.getLevel());
        float thick = dev.fentezo.pmweather.cm1.AmbientCloudManager.getEffectiveThickness(source.getLevel());
        float den = dev.fentezo.pmweather.cm1.AmbientCloudManager.getEffectiveDensity(source.getLevel());
        String modeStr = isOverride ? "OVERRIDE" : "AUTO (Procedural Daily)";
        source.sendSuccess(() -> Component.literal(String.format("[PMWeather-CM1] Ambient Clouds [%s] -> Coverage: %.2f, Thickness: %.2f, Density: %.2f", modeStr, cov, thick, den)), false);
        return 1;
    }

    @Unique
    private static int resetAmbientClouds(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The override is cleared before broadcasting so clients receive the automatic values, and
        // the values are read again afterwards so the message shows what the level now uses.
        dev.fentezo.pmweather.cm1.AmbientCloudManager.clearOverride();
        dev.fentezo.pmweather.cm1.AmbientCloudManager.broadcastSyncToAll();
        
        float cov = dev.fentezo.pmweather.cm1.AmbientCloudManager.getEffectiveCoverage(source.getLevel());
        float thick = dev.fentezo.pmweather.cm1.AmbientCloudManager.getEffectiveThickness(source.getLevel());
        float den = dev.fentezo.pmweather.cm1.AmbientCloudManager.getEffectiveDensity(source.getLevel());
        source.sendSuccess(() -> Component.literal(String.format("[PMWeather-CM1] Reset ambient clouds to automatic daily mode (Coverage: %.2f, Thickness: %.2f, Density: %.2f)", cov, thick, den)), true);
        return 1;
    }

    @Unique
    private static int setAmbientClouds(CommandContext<CommandSourceStack> context, float coverage, float thickness, float density) {
        CommandSourceStack source = context.getSource();
        // Values arrive already range-checked by the argument types and are echoed back unchanged;
        // passing true lets other operators see the change.
        dev.fentezo.pmweather.cm1.AmbientCloudManager.setOverride(coverage, thickness, density);
        dev.fentezo.pmweather.cm1.AmbientCloudManager.broadcastSyncToAll();
        source.sendSuccess(() -> Component.literal(String.format("[PMWeather-CM1] Set ambient clouds override: Coverage = %.2f, Thickness = %.2f, Density = %.2f", coverage, thickness, density)), true);
        return 1;
    }

    @Unique
    private static int spawnScenario(CommandContext<CommandSourceStack> context, float timeSec) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        String scenarioName = StringArgumentType.getString(context, "scenario_name");

        net.minecraft.world.phys.Vec3 pos;
        net.minecraft.server.level.ServerPlayer player = source.getPlayer();
        // The storm is placed at the level's maximum build height above the caller's horizontal
        // position; a non-player source such as the console or a command block uses its own
        // command position instead.
        if (player != null) {
            pos = new net.minecraft.world.phys.Vec3(player.getX(), level.getMaxBuildHeight(), player.getZ());
        } else {
            pos = source.getPosition();
            pos = new net.minecraft.world.phys.Vec3(pos.x, level.getMaxBuildHeight(), pos.z);
        }

        WeatherHandlerServer whs = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        // "auto" is resolved first, so a selector result of "random" would then also go through
        // the random branch below; a null result aborts the command.
        if (scenarioName.equalsIgnoreCase("auto")) {
            scenarioName = dev.fentezo.pmweather.cm1.ScenarioSelector.selectScenario(whs, pos, level);
            if (scenarioName == null) {
                source.sendFailure(net.minecraft.network.chat.Component.literal("Auto-select failed: no suitable scenario found in config/pmweather/simulations/"));
                return -1;
            }
            source.sendSystemMessage(net.minecraft.network.chat.Component.literal("[PMWeather-CM1] Auto-selected scenario: " + scenarioName));
        }

        if (scenarioName.equalsIgnoreCase("random")) {
            java.io.File runDir = new java.io.File("config/pmweather/simulations");
            if (!runDir.exists()) {
                source.sendFailure(net.minecraft.network.chat.Component.literal("Scenarios directory config/pmweather/simulations/ does not exist"));
                return -1;
            }
            // Only names ending in .pmw are candidates; listFiles returns null when the path is
            // not a readable directory, and the next check treats that like an empty folder.
            java.io.File[] files = runDir.listFiles((dir, name) -> name.endsWith(".pmw"));
            if (files == null || files.length <= 0) {
                source.sendFailure(net.minecraft.network.chat.Component.literal("No scenarios found in config/pmweather/simulations/"));
                return -1;
            }
            int idx = dev.fentezo.pmweather.PMWeather.RANDOM.nextInt(files.length);
            String fname = files[idx].getName();
            // Removes the four-character ".pmw" suffix, so "storm1.pmw" becomes "storm1"; the
            // shared existence check below then rebuilds the same file path.
            scenarioName = fname.substring(0, fname.length() - 4);
        }

        // Typed, auto-selected and random names all reach this check, so a missing file stops the
        // command before any storm is created.
        java.io.File runDir = new java.io.File("config/pmweather/simulations");
        java.io.File file = new java.io.File(runDir, scenarioName + ".pmw");
        if (!file.exists()) {
            source.sendFailure(net.minecraft.network.chat.Component.literal("Scenario simulation file not found: " + scenarioName + ".pmw"));
            return -1;
        }

        Storm storm = dev.fentezo.pmweather.weather.storms.StormTypes.SUPERCELL.create(
                new dev.fentezo.pmweather.weather.storms.StormSpawnProperties(whs, level, pos, null)
        );

        // Storm types that do not implement ICm1Driven still spawn, but as an ordinary supercell
        // without the scenario name or start time.
        if (storm instanceof ICm1Driven cm1Storm) {
            cm1Storm.setCm1Driven(true);
            cm1Storm.setCm1Subtype(scenarioName);
            cm1Storm.setCm1TimeElapsed(timeSec);
        }

        // Fixed starting values applied after creation, replacing what creation set: width 15, no
        // wind speed, stage 1, stationary, energy 99.
        storm.width = 15.0f;

        storm.windspeed = 0;
        storm.stage = 1;
        storm.velocity = net.minecraft.world.phys.Vec3.ZERO;
        storm.energy = 99;

        // initFirstTime and calcRain run on the fields assigned above, so they must follow those
        // assignments; the storm is added to the server handler before syncStormNew sends it to
        // clients.
        storm.initFirstTime();
        storm.calcRain();
        whs.addStorm(storm);
        whs.syncStormNew(storm);

        // Effectively final copy for the lambda, because the auto and random branches may reassign
        // scenarioName.
        String finalScenarioName = scenarioName;
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal("Successfully spawned scenario '" + finalScenarioName + "' starting at " + timeSec + "s"), true);
        return 1;
    }
}
