// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // One builder per render type until endBatch draws them; drawn keeps the meshes of the last batch.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        public final Map<RenderType, MeshData> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Every type gets POSITION_COLOR here, not the render type's own vertex format.
            return startedBuilders.computeIfAbsent(renderType, type -> new BufferBuilder(DefaultVertexFormat.POSITION_COLOR));
        }

        public void endBatch() {
            drawn.clear();
            startedBuilders.forEach((type, builder) -> {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    drawn.put(type, mesh);
                    BufferUploader.drawWithShader(mesh);
                }
            });
            startedBuilders.clear();
        }
    }
}
