// Stand-in for Minecraft's MultiPlayerGameMode: the local player's clicks on blocks. A right click runs
// UseBlockCallback and then places the held block; a break removes the block, and PlayerBlockBreakEvents.AFTER
// runs on the server level and on the client level.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        // UseBlockCallback fires once here, with the client level; Fabric API also fires it on the
        // server for the same click.
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, minecraft.level, hand, hit);
        if (result != InteractionResult.PASS) {
            return result;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof BlockItem blockItem
                && blockItem.place(player.serverPlayer().level(), player.serverPlayer(), stack, hit)) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerPlayer serverPlayer = minecraft.player.serverPlayer();
        ServerLevel level = serverPlayer.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        state.getBlock().onRemove(level, pos, state);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, serverPlayer, pos, state, blockEntity);
        // Fabric API fires these events only on the server, after a BEFORE stage; this stub has no
        // BEFORE and fires AFTER again for the client.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(minecraft.level, minecraft.player, pos, state, blockEntity);
        return true;
    }
}
