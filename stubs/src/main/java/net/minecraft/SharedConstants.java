// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft;

public class SharedConstants {
    public static final int TICKS_PER_SECOND = 20;
}
