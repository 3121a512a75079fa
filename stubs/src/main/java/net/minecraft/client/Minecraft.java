// Stand-in for Minecraft's Minecraft: the client, with its level, local player, connection, open screen and task queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;

import fi.dy.masa.litematica.materials.MaterialListHudRenderer;
import me.aleksilassila.litematica.printer.Printer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public ClientLevel level;
    public LocalPlayer player;
    public BlockHitResult hitResult;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private Screen screen;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // The local player's connection to the integrated server
    public void joinServer(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(serverPlayer.connection);
        player = new LocalPlayer(serverPlayer);
        level = new ClientLevel(serverPlayer.level());
    }

    public Screen screen() {
        return screen;
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        connection.tick();
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        // Every queued click uses the item on hitResult at once; vanilla also spaces uses by a
        // right-click delay.
        while (options.keyUse.consumeClick()) {
            if (screen == null && hitResult != null) {
                gameMode.useItemOn(player, InteractionHand.MAIN_HAND, hitResult);
            }
        }
        // Fabric API fires END_CLIENT_TICK as the last step of a tick; here the Litematica,
        // printer and screen ticks follow it.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        MaterialListHudRenderer.tick(this);
        Printer.tick(this);
        if (screen != null) {
            screen.tick();
        }
    }
}
