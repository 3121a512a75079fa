/*
 * Mod entry point that registers the server networking, the share command, and two server event
 * hooks. After a player breaks a block, any marked entry at that position is removed, and each
 * online player it was shared with is sent an unshare payload for that key. When a player joins,
 * sendSharedMarks is called with that player and the server.
 */
package sydebex;

import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sydebex.command.ShulkerShareCommand;
import sydebex.network.ShulkerServerNetworking;

public class ShulkerVerifier implements ModInitializer {

    public static final String MOD_ID = "shulkerverifier";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ShulkerServerNetworking.register();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                ShulkerShareCommand.register(dispatcher));

        // Breaking a marked container drops its registry entry and tells online targets to unmark it
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Registry state exists only on the server side, so client-side breaks are ignored.
            if (world.isClientSide()) {
                return;
            }
            if (!(world instanceof ServerLevel serverWorld)) {
                return;
            }
            Set<UUID> targets = SharedShulkerRegistry.removeShulker(serverWorld, pos);
            // An empty set means the block was unmarked or shared with nobody, so there is no one
            // to notify.
            if (targets.isEmpty()) {
                return;
            }
            MinecraftServer server = serverWorld.getServer();
            if (server == null) {
                return;
            }
            // Rebuilt the same way removeShulker builds its key, so the payload names exactly the
            // entry that was removed.
            SharedShulkerKey key = new SharedShulkerKey(serverWorld.dimension(), pos);
            for (UUID target : targets) {
                ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
                // Targets who are offline are skipped; nothing is queued for them here.
                if (targetPlayer == null) {
                    continue;
                }
                ShulkerServerNetworking.sendUnsharePayloads(targetPlayer, Set.of(key));
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            ShulkerServerNetworking.sendSharedMarks(player, server);
        });

        LOGGER.info("ShulkerVerifier initialized");
    }
}
