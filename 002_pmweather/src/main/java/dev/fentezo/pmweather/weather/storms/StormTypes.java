/*
 * Maps each storm type to the constructor that builds it; create also records the type on the
 * storm, and the handlers look constants up by name with valueOf.
 */
package dev.fentezo.pmweather.weather.storms;

import dev.fentezo.pmweather.weather.Storm;

import java.util.function.Function;

public enum StormTypes {
    SUPERCELL(Supercell::new),
    CYCLONE(Cyclone::new),
    FIRE_WHIRL(Storm::new);

    private final Function<StormSpawnProperties, Storm> factory;

    StormTypes(Function<StormSpawnProperties, Storm> factory) {
        this.factory = factory;
    }

    public Storm create(StormSpawnProperties properties) {
        Storm storm = factory.apply(properties);
        storm.stormType = this;
        return storm;
    }
}
