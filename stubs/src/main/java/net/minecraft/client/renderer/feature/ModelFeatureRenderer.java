// Stand-in for Minecraft's ModelFeatureRenderer, for its CrumblingOverlay (the cracks on a block being mined).
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {
    }
}
