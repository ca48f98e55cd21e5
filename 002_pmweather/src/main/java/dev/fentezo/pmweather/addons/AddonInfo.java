package dev.fentezo.pmweather.addons;

import java.util.List;

import net.neoforged.fml.ModContainer;

/** An addon mod and the PMWeather versions it supports. */
public record AddonInfo(ModContainer container, List<String> supportedVersions) {
}
