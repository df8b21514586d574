// Stand-in for the game host (Minecraft 1.21.1): the default skins, picked from a player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("textures/entity/player/slim/" + NAMES[i] + ".png", PlayerSkin.Model.SLIM);
            SKINS[NAMES.length + i] = skin("textures/entity/player/wide/" + NAMES[i] + ".png", PlayerSkin.Model.WIDE);
        }
    }

    private static PlayerSkin skin(String path, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(path), null, null, null, model, true);
    }

    public static ResourceLocation getDefaultTexture() { return SKINS[NAMES.length + 6].texture(); }

    public static PlayerSkin get(UUID id) { return SKINS[Math.floorMod(id.hashCode(), SKINS.length)]; }
}
