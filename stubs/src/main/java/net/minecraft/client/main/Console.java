// The stand-in game's console: one action a line, as a player at the keyboard would act.
// Prints chat lines, command feedback, what players without a mod client receive, and the mod's log.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.world.SchematicWorldHandler;

import me.aleksilassila.litematica.printer.Printer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.ShulkerBoxRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.blockentity.state.ShulkerBoxRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Console {
    private final MinecraftServer server;
    private final Minecraft minecraft;
    private int mouseX;
    private int mouseY;

    public Console(MinecraftServer server, Minecraft minecraft) {
        this.server = server;
        this.minecraft = minecraft;
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    // Runs lines in order; blank lines and lines starting with # are skipped
    public void run(String... lines) {
        for (String line : lines) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("[console] cannot do '" + line + "': " + e);
            }
        }
    }

    private void act(String line) {
        if (line.startsWith("/")) {
            server.performCommand(new CommandSourceStack(server, localPlayer()), line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "key" -> key(w[1]);
            case "use" -> use(pos(w, 1), Direction.byName(w[4]));
            case "look" -> look(pos(w, 1));
            case "break" -> minecraft.gameMode.destroyBlock(pos(w, 1));
            case "give" -> player(w[1]).getInventory().add(new ItemStack(item(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "select" -> localPlayer().getInventory().setSelectedSlot(Integer.parseInt(w[1]));
            case "setblock" -> setBlock(pos(w, 1), w[4], w.length > 5 ? Direction.byName(w[5]) : null);
            case "put" -> put(pos(w, 1), new ItemStack(item(w[4]), Integer.parseInt(w[5])));
            case "tp" -> localPlayer().setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "join" -> server.getPlayerList().join(new ServerPlayer(server, server.overworld(), w[1]));
            case "leave" -> server.getPlayerList().remove(player(w[1]));
            case "as" -> server.performCommand(new CommandSourceStack(server, player(w[1])), line.substring(line.indexOf('/') + 1));
            case "inventory" -> inventory(w.length > 1 ? player(w[1]) : localPlayer());
            case "mouse" -> mouse(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "click" -> click(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "guiscale" -> guiScale(Integer.parseInt(w[1]));
            case "screenshot" -> screenshot(Path.of(w[1]));
            case "contents" -> System.out.println("contents " + pos(w, 1).toShortString() + ": " + describe(container(pos(w, 1))));
            case "render" -> render();
            case "litematica" -> litematica(w[1], on(w[2]));
            case "schematic" -> SchematicWorldHandler.getSchematicWorld().setBlock(pos(w, 1), block(w[4]).defaultBlockState(), 3);
            case "printer" -> Printer.setPrinting(on(w[1]));
            default -> System.out.println("[console] unknown action: " + w[0]);
        }
    }

    // One game tick: the server first, then the client
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            minecraft.tick();
        }
    }

    // Renders every chest and shulker box in loaded chunks and prints the sprite each was drawn with
    private void render() {
        ChestRenderer chests = new ChestRenderer();
        ShulkerBoxRenderer shulkers = new ShulkerBoxRenderer();
        Vec3 camera = new Vec3(localPlayer().getX(), localPlayer().getY(), localPlayer().getZ());
        List<BlockEntity> blockEntities = new ArrayList<>(minecraft.level.getBlockEntities().values());
        blockEntities.sort(Comparator.comparingLong(blockEntity -> blockEntity.getBlockPos().asLong()));
        for (BlockEntity blockEntity : blockEntities) {
            BlockPos pos = blockEntity.getBlockPos();
            if (!minecraft.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                continue;
            }
            SubmitNodeCollector collector = new SubmitNodeCollector();
            if (blockEntity instanceof ShulkerBoxBlockEntity box) {
                ShulkerBoxRenderState state = new ShulkerBoxRenderState();
                shulkers.extractRenderState(box, state, 0, camera, null);
                shulkers.submit(state, new PoseStack(), collector, new CameraRenderState());
            } else if (blockEntity instanceof ChestBlockEntity) {
                ChestRenderState state = new ChestRenderState();
                chests.extractRenderState(blockEntity, state, 0, camera, null);
                chests.submit(state, new PoseStack(), collector, new CameraRenderState());
            }
            collector.sprites().forEach(sprite -> System.out.println("render " + pos.toShortString() + " " + sprite.texture()));
        }
    }

    // A key press goes to the open screen, else to the key mappings bound to it
    private void key(String name) {
        int code = keyCode("GLFW_KEY_" + name.toUpperCase());
        if (minecraft.screen() != null) {
            minecraft.screen().keyPressed(new KeyEvent(code, 0, 0));
            return;
        }
        for (KeyMapping mapping : List.copyOf(KeyMapping.ALL)) {
            if (mapping.matches(InputConstants.Type.KEYSYM, code)) {
                mapping.click();
            }
        }
    }

    // The value of a GLFW key constant, read from GLFW's class file: loading the class itself needs LWJGL's natives
    private static int keyCode(String constant) {
        ClassNode glfw = new ClassNode();
        try (InputStream in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new ClassReader(in).accept(glfw, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return glfw.fields.stream().filter(field -> field.name.equals(constant) && field.value instanceof Integer)
                .map(field -> (Integer) field.value).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown key " + constant));
    }

    // Where the mouse is, in GUI coordinates
    private void mouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    // A left click at a GUI position goes to the open screen
    private void click(int x, int y) {
        mouse(x, y);
        if (minecraft.screen() != null) {
            minecraft.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
        }
    }

    // A new GUI scale re-initialises the open screen with the new GUI size
    private void guiScale(int scale) {
        Window window = minecraft.getWindow();
        window.setGuiScale(scale);
        if (minecraft.screen() != null) {
            minecraft.screen().init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // One frame of the open screen (a blank one when none is open) as a PNG; prints the texts it drew
    private void screenshot(Path file) {
        Window window = minecraft.getWindow();
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        Screen screen = minecraft.screen();
        if (screen != null) {
            screen.extractRenderStateWithTooltip(frame, mouseX, mouseY, 0);
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(frame.image(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> quoted = frame.texts().stream().map(text -> '"' + text + '"').toList();
        System.out.println("screenshot " + file + ": " + (screen == null ? "(no screen)" : screen.getTitle().getString())
                + (quoted.isEmpty() ? "" : "; drew " + String.join(", ", quoted)));
    }

    // Turns the player towards a block and puts it under the crosshair
    private void look(BlockPos pos) {
        double dx = pos.getX() + 0.5 - localPlayer().getX();
        double dz = pos.getZ() + 0.5 - localPlayer().getZ();
        localPlayer().setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90));
        minecraft.hitResult = new BlockHitResult(pos, Direction.UP);
    }

    // A right click on a block face with the held item: pressed for one tick
    private void use(BlockPos pos, Direction face) {
        minecraft.hitResult = new BlockHitResult(pos, face);
        minecraft.options.keyUse.setDown(true);
        minecraft.options.keyUse.click();
        tick(1);
        minecraft.options.keyUse.setDown(false);
    }

    private void setBlock(BlockPos pos, String blockId, Direction facing) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        BlockState state = block.defaultBlockState();
        if (facing != null && state.hasProperty(ChestBlock.FACING)) {
            state = state.setValue(ChestBlock.FACING, facing);
        } else if (facing != null && state.hasProperty(ShulkerBoxBlock.FACING)) {
            state = state.setValue(ShulkerBoxBlock.FACING, facing);
        }
        localPlayer().level().setBlock(pos, state, 3);
    }

    private void put(BlockPos pos, ItemStack stack) {
        Container container = container(pos);
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, stack.split(stack.getMaxStackSize()));
            }
        }
    }

    private void inventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        System.out.println(player.getName().getString() + " inventory (selected " + inventory.getSelectedSlot() + "): " + describe(inventory));
    }

    private Container container(BlockPos pos) {
        if (localPlayer().level().getBlockEntity(pos) instanceof Container container) {
            return container;
        }
        throw new IllegalArgumentException("no container at " + pos.toShortString());
    }

    private static String describe(Container container) {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                slots.add(i + "=" + container.getItem(i));
            }
        }
        return slots.isEmpty() ? "(empty)" : String.join(", ", slots);
    }

    private ServerPlayer localPlayer() {
        return minecraft.player.serverPlayer();
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private static net.minecraft.world.item.Item item(String id) {
        Identifier itemId = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return BuiltInRegistries.ITEM.getValue(itemId);
    }

    // Litematica's options: easyplace (Easy Place mode) and highlight (Highlight block in inventory)
    private static void litematica(String option, boolean on) {
        switch (option) {
            case "easyplace" -> Configs.Generic.EASY_PLACE_MODE.setBooleanValue(on);
            case "highlight" -> Configs.Generic.HIGHLIGHT_BLOCK_IN_INV.setBooleanValue(on);
            default -> throw new IllegalArgumentException("unknown Litematica option " + option);
        }
    }

    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException("expected on or off, not " + word);
        }
        return word.equals("on");
    }

    private static Block block(String id) {
        Identifier blockId = Identifier.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(blockId)) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        return BuiltInRegistries.BLOCK.getValue(blockId);
    }

    private static BlockPos pos(String[] words, int from) {
        int[] xyz = Arrays.stream(words, from, from + 3).mapToInt(Integer::parseInt).toArray();
        return new BlockPos(xyz[0], xyz[1], xyz[2]);
    }
}
