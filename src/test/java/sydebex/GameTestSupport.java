package sydebex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.Console;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import sydebex.network.ShulkerContentsRequestPayload;
import sydebex.network.ShulkerWithdrawRequestPayload;

// Starts the stand-in game with the mod, as the README's start command does, and runs console actions in it
public final class GameTestSupport {
    /**
     * Each instance starts its own game with a player named Alex, who is the one the console acts
     * as unless a line says otherwise.
     */
    public final Console console = Main.start("Alex");

    // Runs console lines and returns what the game printed meanwhile
    public String run(String... lines) {
        return capture(() -> console.run(lines));
    }

    /**
     * System.out is restored in finally, so a throwing action does not leave output redirected.
     * The captured text is then echoed to the real output so it still shows in the log.
     */
    public static String capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush sends every print into the buffer before it is read. UTF-8 on both ends keeps
        // characters such as ✖ intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        original.print(printed);
        return printed;
    }

    public ServerPlayer player(String name) {
        return console.server().getPlayerList().getPlayerByName(name);
    }

    // A serverbound payload from a player's own game, sent as that game would send it
    public void sendFrom(String name, CustomPacketPayload payload) {
        // Encoding through the registry makes the payload pass through its codec, rather than
        // being handed straight to the handler.
        player(name).connection.queue(PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    // A player's game asks for a container's contents (and so marks it), as the mod's client does: standing by it
    public String requestContents(String name, BlockPos pos) {
        // This centres the player over the block on x and z at the block's own height, which puts
        // the container within reach.
        player(name).setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        sendFrom(name, new ShulkerContentsRequestPayload(pos, Level.OVERWORLD.identifier(), null));
        return run("tick");
    }

    // A player's game asks to withdraw an item from a marked container; returns what the game printed
    public String withdraw(String name, BlockPos pos, String itemId, int amount) {
        // Unlike requestContents, this does not move the player, so access has to come from a mark
        // or a share.
        sendFrom(name, new ShulkerWithdrawRequestPayload(pos, Level.OVERWORLD.identifier(), Identifier.parse(itemId), amount));
        return run("tick");
    }

    public static SharedShulkerKey key(BlockPos pos) {
        return new SharedShulkerKey(Level.OVERWORLD, pos);
    }
}
