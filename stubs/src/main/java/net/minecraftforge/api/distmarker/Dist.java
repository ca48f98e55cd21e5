// Stand-in for Forge 1.20.1: only the members this project calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}
