/*
 * Registers the /container command with share, unshare, swapwhenfull and clear subcommands. share
 * and unshare update the registry, notify the target if they are online, send them payloads and a
 * fresh shared-by list, then refresh the owner's shared list. clear removes every owned marked
 * container it can find a level for, and tells the owner and each online target which keys were
 * dropped. Failures are reported through sendSuccess and signalled by returning 0.
 */
package sydebex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

import sydebex.SharedShulkerKey;
import sydebex.SharedShulkerRegistry;
import sydebex.network.ShulkerServerNetworking;

public final class ShulkerShareCommand {
	private ShulkerShareCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(buildRootCommand("container"));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildRootCommand(String rootName) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(rootName);

		LiteralArgumentBuilder<CommandSourceStack> share = Commands.literal("share");
		// Any source passes this check; share, unshare and clear reject non-player sources
		// themselves.
		share.requires(source -> true);
		share.then(Commands.argument("player", GameProfileArgument.gameProfile())
			.executes(context -> {
				Collection<NameAndId> targets = GameProfileArgument.getGameProfiles(context, "player");
				// If the argument resolves to several profiles, only the first is used.
				NameAndId target = targets.iterator().next();
				return share(context.getSource(), target);
			}));

		LiteralArgumentBuilder<CommandSourceStack> swapWhenFull = Commands.literal("swapwhenfull");
		// Without an argument, the command only reports the player's current setting.
		swapWhenFull.executes(context -> {
			var player = context.getSource().getPlayer();
			if (player == null) {
				context.getSource().sendSuccess(() -> Component.literal("Only players can use swapWhenFull"), false);
				return 0;
			}

			boolean enabled = ShulkerServerNetworking.isSwapWhenFullEnabled(player);
			context.getSource().sendSuccess(() -> Component.literal("Your swapWhenFull is " + (enabled ? "ON" : "OFF")), false);
			return 1;
		});
		swapWhenFull.then(Commands.argument("enabled", BoolArgumentType.bool())
			.executes(context -> {
				var player = context.getSource().getPlayer();
				if (player == null) {
					context.getSource().sendSuccess(() -> Component.literal("Only players can use swapWhenFull"), false);
					return 0;
				}

				boolean enabled = BoolArgumentType.getBool(context, "enabled");
				ShulkerServerNetworking.setSwapWhenFullEnabled(player, enabled);
				context.getSource().sendSuccess(() -> Component.literal("Your swapWhenFull was set to " + (enabled ? "ON" : "OFF")), false);
				return 1;
			}));

		LiteralArgumentBuilder<CommandSourceStack> unshare = Commands.literal("unshare");
		unshare.requires(source -> true);
		unshare.then(Commands.argument("player", GameProfileArgument.gameProfile())
			.executes(context -> {
				Collection<NameAndId> targets = GameProfileArgument.getGameProfiles(context, "player");
				NameAndId target = targets.iterator().next();
				return unshare(context.getSource(), target);
			}));

		LiteralArgumentBuilder<CommandSourceStack> clear = Commands.literal("clear");
		clear.requires(source -> true);
		clear.executes(context -> clear(context.getSource()));

		root.then(share);
		root.then(swapWhenFull);
		root.then(unshare);
		root.then(clear);
		return root;
	}

	private static int share(CommandSourceStack source, NameAndId target) throws CommandSyntaxException {
		ServerPlayer owner = source.getPlayer();

		// The target is checked before the sender, so an unknown name gets "Player not found" even
		// from a non-player source.
		if (target == null || target.id() == null) {
			source.sendSuccess(() -> Component.literal("Player not found"), false);
			return 0;
		}
		UUID targetUuid = target.id();
		if (owner == null) {
			source.sendSuccess(() -> Component.literal("Only players can share containers"), false);
			return 0;
		}
		if (owner.getUUID().equals(targetUuid)) {
			source.sendSuccess(() -> Component.literal("You cannot share with yourself"), false);
			return 0;
		}

		// Only the keys this call newly shared are returned, and only those go to the target
		// below.
		Set<SharedShulkerKey> newlyShared = SharedShulkerRegistry.shareWith(owner.getUUID(), targetUuid);
		String targetName = target.name() != null ? target.name() : targetUuid.toString();
		source.sendSuccess(() -> Component.literal("Shared your containers with " + targetName), false);

		MinecraftServer server = source.getServer();
		if (server != null) {
			ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetUuid);
			// Offline targets get no message or payloads from this command.
			if (targetPlayer != null) {
				targetPlayer.sendSystemMessage(Component.literal(owner.getName().getString() + " shared containers with you"));
				ShulkerServerNetworking.sendSharePayloads(targetPlayer, newlyShared, server);
				ShulkerServerNetworking.sendSharedByList(targetPlayer, server);
			}
		}
		ShulkerServerNetworking.sendSharedList(owner, server);

		return 1;
	}

	private static int unshare(CommandSourceStack source, NameAndId target) throws CommandSyntaxException {
		ServerPlayer owner = source.getPlayer();

		if (target == null || target.id() == null) {
			source.sendSuccess(() -> Component.literal("Player not found"), false);
			return 0;
		}
		UUID targetUuid = target.id();
		if (owner == null) {
			source.sendSuccess(() -> Component.literal("Only players can unshare containers"), false);
			return 0;
		}
		if (owner.getUUID().equals(targetUuid)) {
			source.sendSuccess(() -> Component.literal("You cannot unshare yourself"), false);
			return 0;
		}

		// The returned set of removed keys is what the target receives as unshare payloads.
		Set<SharedShulkerKey> removed = SharedShulkerRegistry.unshareWith(owner.getUUID(), targetUuid);
		String targetName = target.name() != null ? target.name() : targetUuid.toString();
		source.sendSuccess(() -> Component.literal("Unshared your containers with " + targetName), false);

		MinecraftServer server = source.getServer();
		if (server != null) {
			ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetUuid);
			if (targetPlayer != null) {
				targetPlayer.sendSystemMessage(Component.literal(owner.getName().getString() + " unshared containers with you"));
				ShulkerServerNetworking.sendUnsharePayloads(targetPlayer, removed);
				ShulkerServerNetworking.sendSharedByList(targetPlayer, server);
			}
		}
		ShulkerServerNetworking.sendSharedList(owner, server);

		return 1;
	}

	private static int clear(CommandSourceStack source) {
		ServerPlayer owner = source.getPlayer();
		if (owner == null) {
			source.sendSuccess(() -> Component.literal("Only players can clear containers"), false);
			return 0;
		}

		// The copy gives the loop a fixed snapshot to iterate, however the registry's own set
		// changes as containers are removed.
		Set<SharedShulkerKey> ownedKeys = new HashSet<>(SharedShulkerRegistry.getOwnedKeys(owner.getUUID()));
		if (ownedKeys.isEmpty()) {
			source.sendSuccess(() -> Component.literal("No marked containers to clear"), false);
			return 0;
		}

		MinecraftServer server = source.getServer();
		if (server == null) {
			source.sendSuccess(() -> Component.literal("Server unavailable"), false);
			return 0;
		}

		Set<SharedShulkerKey> removedKeys = new HashSet<>();
		Map<UUID, Set<SharedShulkerKey>> targetRemovals = new HashMap<>();

		for (SharedShulkerKey sharedShulkerKey : ownedKeys) {
			ServerLevel world = server.getLevel(sharedShulkerKey.worldKey());
			// Keys whose level is not loaded on this server are skipped and stay registered. If
			// every key is skipped, the command reports that there is nothing to clear.
			if (world == null) {
				continue;
			}

			Set<UUID> targets = SharedShulkerRegistry.removeShulker(world, sharedShulkerKey.pos());
			removedKeys.add(sharedShulkerKey);

			for (UUID target : targets) {
				// Removed keys are grouped by target, so each online target gets one batch holding
				// all of its keys.
				targetRemovals.computeIfAbsent(target, ignored -> new HashSet<>()).add(sharedShulkerKey);
			}
		}

		if (removedKeys.isEmpty()) {
			source.sendSuccess(() -> Component.literal("No marked containers to clear"), false);
			return 0;
		}

		// The owner is told about every removed key, not only the ones that were shared with
		// someone.
		ShulkerServerNetworking.sendUnsharePayloads(owner, removedKeys);
		for (var entry : targetRemovals.entrySet()) {
			ServerPlayer targetPlayer = server.getPlayerList().getPlayer(entry.getKey());
			// Offline targets are skipped here, so nothing is sent to them for these removals.
			if (targetPlayer == null) {
				continue;
			}
			ShulkerServerNetworking.sendUnsharePayloads(targetPlayer, entry.getValue());
		}

		source.sendSuccess(() -> Component.literal("Cleared all owned marked containers"), false);
		return 1;
	}
}
