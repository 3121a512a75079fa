// Stand-in for Minecraft's Player: a named player with an inventory, a position and a facing.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    public int tickCount;
    private final UUID uuid;
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities;
    private final RandomSource random = new RandomSource();
    private double x;
    private double y;
    private double z;
    private float yRot;

    protected Player(String name, Inventory inventory, Abilities abilities) {
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.name = name;
        this.inventory = inventory;
        this.abilities = abilities;
    }

    public abstract Level level();

    public abstract void sendSystemMessage(Component message);

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.INVENTORY_SIZE + 4);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Whether the block's box is within the block interaction range (4.5) plus the buffer, seen from the eyes
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double eyeY = getY() + 1.62;
        double dx = Math.max(0, Math.max(pos.getX() - getX(), getX() - (pos.getX() + 1)));
        double dy = Math.max(0, Math.max(pos.getY() - eyeY, eyeY - (pos.getY() + 1)));
        double dz = Math.max(0, Math.max(pos.getZ() - getZ(), getZ() - (pos.getZ() + 1)));
        // Range is fixed at 4.5 and eye height at 1.62 here; Minecraft reads the range from the
        // player's attribute and the eye height from its pose.
        double range = 4.5 + buffer;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    // The horizontal direction the player looks in
    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }
}
