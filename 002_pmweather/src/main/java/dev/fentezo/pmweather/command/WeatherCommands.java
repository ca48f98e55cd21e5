/*
 * Registers an operator-only /pmweather spawn command with one literal for each StormTypes
 * constant, and spawns the chosen storm over the command source. spawn looks up the handler for
 * the source's dimension and builds the storm at max build height. It gives the storm a velocity
 * from the wind there, initialises it, adds it to the handler and then syncs it to clients.
 */
package dev.fentezo.pmweather.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.WindEngine;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.util.Locale;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** {@code /pmweather spawn <supercell|cyclone|fire_whirl>}: spawns a storm of that type where the source is. */
public class WeatherCommands {
    public WeatherCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        LiteralArgumentBuilder<CommandSourceStack> spawn = Commands.literal("spawn");
        for (StormTypes type : StormTypes.values()) {
            // Literal names are the constant names in lower case, so a new StormTypes constant
            // adds a subcommand; each lambda captures its own type.
            spawn.then(Commands.literal(type.name().toLowerCase(Locale.ROOT)).executes(c -> spawn(c.getSource(), type)));
        }
        // Permission level 2 is required for the whole command tree.
        dispatcher.register(Commands.literal("pmweather").requires(source -> source.hasPermission(2)).then(spawn));
    }

    private static int spawn(CommandSourceStack source, StormTypes type) {
        ServerLevel level = source.getLevel();
        // Cast to WeatherHandlerServer for syncStormNew. A dimension with no handler fails with a
        // message and returns 0.
        WeatherHandlerServer handler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        if (handler == null) {
            source.sendFailure(Component.literal("No weather in this dimension"));
            return 0;
        }
        // Keeps the source's x and z but places the storm at the level's max build height.
        Vec3 pos = new Vec3(source.getPosition().x, level.getMaxBuildHeight(), source.getPosition().z);
        Storm storm = type.create(new StormSpawnProperties(handler, level, pos, null));
        // The wind vector at the spawn point, scaled to one hundredth, becomes the storm's drift
        // velocity.
        storm.velocity = WindEngine.getWind(pos, level, true, true, true).scale(0.01);
        storm.initFirstTime();
        handler.addStorm(storm);
        // The sync comes after addStorm, so clients learn of a storm the server already holds.
        handler.syncStormNew(storm);
        source.sendSuccess(() -> Component.literal("Spawned " + type.name().toLowerCase(Locale.ROOT) + " " + storm.ID), true);
        // Returns 1 as the success count; the success message is also broadcast to operators.
        return 1;
    }
}
