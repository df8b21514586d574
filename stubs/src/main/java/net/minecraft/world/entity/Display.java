// Stand-in for the game host (Minecraft 1.21.1): entities that only show something (a text here).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /** A floating text; its "text" tag holds the text as JSON. */
    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() { return text; }

        @Override protected void readAdditionalSaveData(CompoundTag tag) {
            if (tag.contains("text")) {
                Component c = Component.Serializer.fromJson(tag.getString("text"), level().registryAccess());
                if (c != null) text = c;
            }
        }

        @Override protected void addAdditionalSaveData(CompoundTag tag) {
            tag.putString("text", Component.Serializer.toJson(text, level().registryAccess()));
        }
    }
}
