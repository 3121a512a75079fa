// Stand-in for Minecraft's client main: starts the stand-in game in one JVM, as Fabric Loader would with the
// mod installed. It calls every "main" and then every "client" entrypoint named in the fabric.mod.json files on
// the classpath, starts the integrated server, lets the local player join, then runs console actions one a line.
// Usage: Main [actions-file or -] [player name]
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Console console = start(args.length > 1 ? args[1] : "Alex");
        boolean fromFile = args.length > 0 && !args[0].equals("-");
        try (BufferedReader in = fromFile
                ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                console.run(line);
            }
        }
    }

    public static Console start(String playerName) {
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        Minecraft minecraft = new Minecraft();
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), playerName);
        minecraft.joinServer(player);
        server.getPlayerList().join(player);
        return new Console(server, minecraft);
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> created = new ArrayList<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has(kind)) {
                        continue;
                    }
                    for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                        // Each entry is read as a bare class name and built with its no-argument
                        // constructor; Fabric Loader also accepts Class::member references and
                        // objects naming a language adapter, which this stub does not handle.
                        created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the " + kind + " entrypoints", e);
        }
        return created;
    }
}
