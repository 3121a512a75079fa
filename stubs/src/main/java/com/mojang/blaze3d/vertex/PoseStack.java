// Stand-in for Blaze3D's PoseStack: the model transform; the stand-in renderers draw nothing with it.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
