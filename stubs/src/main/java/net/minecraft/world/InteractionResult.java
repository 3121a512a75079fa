// Stand-in for Minecraft's InteractionResult: PASS lets the next handler (and vanilla placement) act.
package net.minecraft.world;

public enum InteractionResult {
    PASS, SUCCESS, FAIL
}
