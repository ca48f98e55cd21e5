/*
 * Accessor mixin that exposes PostChain's passes list; remap = false makes Mixin use the field
 * name exactly as written.
 */
package dev.fentezo.pmweather.mixin;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PostChain.class, remap = false)
public interface PostChainMixin {
    @Accessor("passes")
    List<PostPass> getPasses();
}
