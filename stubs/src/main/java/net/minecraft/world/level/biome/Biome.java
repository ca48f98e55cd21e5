// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final int grassColor;

    public Biome(float temperature, int grassColor) {
        this.temperature = temperature;
        this.grassColor = grassColor;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public int getGrassColor(double x, double z) {
        return grassColor;
    }
}
