// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): an integer argument with optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Brigadier's class defines equals and hashCode; this stub does not, so two instances with equal
 * bounds are still not equal.
 */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        String problem = null;
        if (result < minimum) problem = "Integer must not be less than " + minimum + ", found " + result;
        else if (result > maximum) problem = "Integer must not be more than " + maximum + ", found " + result;
        if (problem != null) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage(problem)).createWithContext(reader);
        }
        return result;
    }

    @Override
    public String toString() {
        if (minimum == Integer.MIN_VALUE && maximum == Integer.MAX_VALUE) return "integer()";
        if (maximum == Integer.MAX_VALUE) return "integer(" + minimum + ")";
        return "integer(" + minimum + ", " + maximum + ")";
    }
}
