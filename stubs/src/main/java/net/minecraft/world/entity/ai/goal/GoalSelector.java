// Stand-in for the game host (Minecraft 1.21.1): a mob's goals by priority.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    /** A goal with its priority (lower runs first). */
    public record WrappedGoal(int priority, Goal goal) {
    }

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    private final java.util.Set<Goal> running = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Whether a goal is running now. */
    public boolean isRunning(Goal goal) { return running.contains(goal); }

    /**
     * One tick of the AI: running goals that cannot go on stop; the others start by priority when they can, taking
     * their flags from a lower-priority (higher number) interruptable goal; then every running goal ticks.
     */
    public void tick() {
        List<WrappedGoal> sorted = new ArrayList<>(goals);
        sorted.sort(java.util.Comparator.comparingInt(WrappedGoal::priority));
        for (WrappedGoal w : sorted) {
            if (running.contains(w.goal()) && !w.goal().canContinueToUse()) {
                running.remove(w.goal());
                w.goal().stop();
            }
        }
        for (WrappedGoal w : sorted) {
            if (running.contains(w.goal())) continue;
            List<WrappedGoal> holders = new ArrayList<>();
            boolean free = true;
            for (WrappedGoal o : sorted) {
                if (!running.contains(o.goal()) || java.util.Collections.disjoint(o.goal().getFlags(), w.goal().getFlags())) continue;
                if (o.priority() <= w.priority() || !o.goal().isInterruptable()) { free = false; break; }
                holders.add(o);
            }
            if (!free || !w.goal().canUse()) continue;
            for (WrappedGoal o : holders) {
                running.remove(o.goal());
                o.goal().stop();
            }
            running.add(w.goal());
            w.goal().start();
        }
        for (WrappedGoal w : sorted) if (running.contains(w.goal())) w.goal().tick();
    }
}
