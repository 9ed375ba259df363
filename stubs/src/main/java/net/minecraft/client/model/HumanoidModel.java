package net.minecraft.client.model;

/** Stand-in for Minecraft's humanoid model (not Mojang's code). */
public class HumanoidModel {
    public enum ArmPose {
        EMPTY
    }
}
