package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.LightCoordsUtil;

import standin.Textures;

/**
 * Stand-in for Minecraft's render submission queue (not Mojang's code). Nothing is drawn: each submitted model
 * prints one line with its texture, its world position and its light.
 */
public final class SubmitNodeCollector {
    public void submitModel(
            PlayerModel model,
            AvatarRenderState state,
            PoseStack poseStack,
            RenderType renderType,
            int packedLight,
            int packedOverlay,
            int tint,
            Object sprite,
            int outlineColor,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        System.out.println(String.format(Locale.ROOT,
                "[render] model texture=%s position=%.2f,%.2f,%.2f block_light=%d sky_light=%d tint=%08x",
                Textures.require(renderType.texture()),
                state.x,
                state.y,
                state.z,
                LightCoordsUtil.block(packedLight),
                LightCoordsUtil.sky(packedLight),
                tint));
    }
}
