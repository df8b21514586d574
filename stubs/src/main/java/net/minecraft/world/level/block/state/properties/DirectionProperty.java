// Stand-in for the game host (Minecraft 1.21.1): a direction property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Iterable<Direction> values) {
        List<Direction> l = new java.util.ArrayList<>();
        values.forEach(l::add);
        return new DirectionProperty(name, l);
    }
}
