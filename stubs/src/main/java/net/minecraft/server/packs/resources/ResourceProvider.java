// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    // Throws FileNotFoundException when there is no such resource.
    InputStream open(ResourceLocation location) throws IOException;

    default BufferedReader openAsReader(ResourceLocation location) throws IOException {
        return new BufferedReader(new InputStreamReader(open(location), StandardCharsets.UTF_8));
    }
}
