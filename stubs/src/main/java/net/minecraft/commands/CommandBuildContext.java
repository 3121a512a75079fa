// Stand-in for Minecraft's CommandBuildContext: registry access for commands; the mod's commands need none.
package net.minecraft.commands;

public class CommandBuildContext {
}
