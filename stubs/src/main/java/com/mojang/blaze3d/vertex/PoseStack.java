package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

/** Stand-in for Minecraft's pose stack (not Mojang's code): the headless game has no renderer, so it accepts the calls. */
public final class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(double x, double y, double z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Axis.Rotation rotation) {
    }
}
