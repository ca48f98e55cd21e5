/*
 * Declares an empty package-private abstract class with no annotations or members.
 */
package dev.fentezo.pmweather.cm1.mixin;

abstract class LevelLightMixin {

}
