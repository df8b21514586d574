// Stand-in for the game host (Minecraft 1.21.1): a multiplayer server entry (none in single player).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
