package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;

/** Stand-in for Minecraft's player render state (not Mojang's code): the fields the mod fills. */
public final class AvatarRenderState {
    /**
     * Fields start at zero, null or false, while in Minecraft scale starts at 1 and showHat at
     * true.
     */
    public double x;
    public double y;
    public double z;
    public float scale;
    public float ageScale;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public float bodyRot;
    public float yRot;
    public float xRot;
    public Pose pose;
    public HumanoidArm mainArm;
    public HumanoidArm attackArm;
    public HumanoidModel.ArmPose rightArmPose;
    public HumanoidModel.ArmPose leftArmPose;
    public boolean showHat;
    public boolean showJacket;
    public boolean showLeftPants;
    public boolean showRightPants;
    public boolean showLeftSleeve;
    public boolean showRightSleeve;
    public int outlineColor;
    public int lightCoords;
}
