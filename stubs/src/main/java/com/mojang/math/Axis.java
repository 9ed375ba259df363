package com.mojang.math;

/** Stand-in for Minecraft's rotation axes (not Mojang's code). */
public enum Axis {
    YP;

    public Rotation rotationDegrees(float degrees) {
        return new Rotation(this, degrees);
    }

    public record Rotation(Axis axis, float degrees) {
    }
}
