// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Registry here is a class, not Minecraft's interface; tags are bound by hand through bindTag
 * rather than loaded from data packs, getTag silently skips bound ids that are not registered, and
 * wrapAsHolder gives direct holders, not the registry's reference holders.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Holder<T> wrapAsHolder(T value) {
        return Holder.direct(value);
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        Set<ResourceLocation> ids = tags.get(tag);
        if (ids == null) return Optional.empty();
        List<Holder<T>> members = ids.stream().filter(byId::containsKey).map(id -> Holder.direct(byId.get(id))).toList();
        return Optional.of(new HolderSet.Named<>(members));
    }

    public void bindTag(TagKey<T> tag, String... ids) {
        Set<ResourceLocation> set = tags.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        for (String id : ids) set.add(ResourceLocation.parse(id));
    }

    boolean isInTag(T value, TagKey<T> tag) {
        ResourceLocation id = byValue.get(value);
        return id != null && tags.getOrDefault(tag, Set.of()).contains(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
