/*
 * Registers a key mapping, bound to keypad 9 by default, and a client end-of-tick listener that
 * opens the manager screen while a player is in the world. register must run once; the static
 * field links the mapping to the listener.
 */
package sydebex.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

import sydebex.ShulkerVerifierClient;

public class ShulkerManagerKeybinds {
	private static KeyMapping openManagerKey;

	public static void register() {
		openManagerKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.shulkerverifier.manager",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_KP_9,
			ShulkerVerifierClient.SHULKER_KEYBIND_CATEGORY
		));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Each click queued since the last tick is consumed, so presses are not carried over
			// to later ticks.
			while (openManagerKey.consumeClick()) {
				if (client.player != null) {
					ShulkerVerifierClient.showScreen(client, new ShulkerManagerScreen());
				}
			}
		});
	}
}
