// Stand-in for the game host (Minecraft 1.21.1): a mob's goals by priority.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    /** A goal with its priority (lower runs first). */
    public record WrappedGoal(int priority, Goal goal) {
        public Goal getGoal() { return goal; }
        public int getPriority() { return priority; }
    }

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public void removeGoal(Goal goal) { goals.removeIf(w -> w.goal() == goal); }
    public void removeAllGoals(Predicate<Goal> filter) { goals.removeIf(w -> filter.test(w.goal())); }
    public List<WrappedGoal> getAvailableGoals() { return goals; }
}
