package fr.zenvozo.rphone.server;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.RpPresets;
import fr.zenvozo.rphone.net.S2CTaxi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Drives the prop: 1 body {@code item_display} + 4 wheel {@code item_display}s.
 * Body and wheels travel together with the same translation. Wheels spin via the
 * right_rotation quaternion (about the X axis).
 * Driving only moves the car; the protagonist boards when it stops near them.
 */
public final class TaxiService {

    private static final int DRIVE_TICKS = 60;   // 3.0s approach
    private static final int LEAVE_TICKS = 40;   // 2.0s departure
    private static final int GONE_TICKS = 80;    // 4.0s withdrawal
    private static final double LEAVE_DIST = 40.0; // drive this far away on departure
    private static final int OUT_WAIT = 30;      // pause after arrival before driving off

    /** Safety net: an un-boarded taxi vanishes after 60 seconds. */
    private static final int WAIT_TICKS = 1200; // 60 s

    private static final double STOP_OFFSET = 2.6; // distance ahead of the player where the car stops
    /**
     * Tried in this order, farthest first. The first one with a clear corridor to the stop point
     * wins. If none has one, the 22-block start is used anyway.
     */
    private static final double[] APPROACHES = {22.0, 14.0, 8.0};

    /** Wheel positions relative to the car body, in model units. */
    private static double[][] wheels() {
        double side = RpConfig.TAXI_WHEEL_SIDE.get();
        double h = RpConfig.TAXI_WHEEL_HEIGHT.get();
        double front = RpConfig.TAXI_WHEEL_FRONT.get();
        double rear = RpConfig.TAXI_WHEEL_REAR.get();
        // Order is +side then -side at the front, then the same at the rear. spawnTaxi rotates and
        // scales each entry.
        return new double[][]{{side, h, front}, {-side, h, front}, {side, h, rear}, {-side, h, rear}};
    }

    /**
     * phase: 1 approaching, 2 waiting, 3 driving off with the player aboard,
     * 4 car at the destination, 5 original car withdrawing.
     */
    private static final class Ride {
        UUID player;
        ServerPlayer owner;
        String tag;
        UUID destination;   // player to drive to; ignored when place is set
        Vec3 place;         // fixed arrival position (place call)
        Vec3 stop;          // car position (STOP_OFFSET ahead of the player)
        Vec3 start;         // spawn position
        Vec3 dir;           // unit horizontal driving direction
        int phase;
        int ticks;
        float spin; // accumulated wheel roll angle
        ServerLevel level;
    }

    /**
     * Keyed by ride tag, so one player can hold a departing ride and its "_out" arrival ride at
     * the same time.
     */
    private static final Map<String, Ride> RIDES = new ConcurrentHashMap<>();

    private static Ride rideOf(UUID player) {
        for (Ride r : RIDES.values()) {
            // Phases 4 and 5 don't count, so a new taxi can be called right after arrival.
            if (player.equals(r.player) && r.phase < 4) {
                return r;
            }
        }
        return null;
    }


    public static void call(ServerPlayer player, UUID destination) {
        call(player, destination, null);
    }

    /** Configured places for the UI as {@code {name, "x y z"}}, from entries of the form {@code name=x y z}. */
    public static List<String[]> places() {
        List<String[]> out = new ArrayList<>();
        for (String e : RpConfig.TAXI_PLACES.get()) {
            int eq = e.indexOf('=');
            // eq <= 0 skips entries with no '=' and entries with an empty name such as "=1 2 3".
            if (eq <= 0) continue;
            // "Market=10 64 -20" gives {"Market", "10 64 -20"}.
            out.add(new String[]{e.substring(0, eq).trim(), e.substring(eq + 1).trim()});
        }
        return out;
    }

    /** Call the N-th configured place: the ride ends at these set coordinates. */
    public static void callPlace(ServerPlayer player, int index) {
        List<String[]> p = places();
        // The index counts only the entries that places() kept, in their order.
        if (index < 0 || index >= p.size()) return;
        // A missing coordinate or a non-number throws here, and the call is then dropped without a
        // ride.
        try {
            String[] xyz = p.get(index)[1].split("\\s+");
            // X and Z get +0.5 to land on the block centre. Y is taken as written and grounded
            // later in arrive().
            Vec3 place = new Vec3(
                    Double.parseDouble(xyz[0]) + 0.5,
                    Double.parseDouble(xyz[1]),
                    Double.parseDouble(xyz[2]) + 0.5);
            call(player, null, place);
        } catch (Exception ignored) {
        }
    }

    public static void call(ServerPlayer player, UUID destination, Vec3 place) {
        // At most one ride per player in phases 1 to 3.
        if (rideOf(player.getUUID()) != null) return;

        ServerLevel level = player.serverLevel();
        Vec3 flat = axis(player.getLookAngle());     // player facing, snapped to an axis
        // Facing +X (1,0,0) gives (0,0,-1), so the car crosses in front of the player.
        Vec3 passerby = new Vec3(flat.z, 0, -flat.x); // driving direction, across the player's view

        // Stop point: STOP_OFFSET ahead of the player, on the ground.
        Vec3 stop = ground(level, player.position().add(flat.scale(STOP_OFFSET)));

        // Approach along the driving direction from the farthest distance that has a
        // clear straight corridor to the stop point.
        Vec3 dir = passerby;
        Vec3 start = null;
        for (double a : APPROACHES) {
            // The start is a blocks back along the driving direction, at the stop point's height,
            // so the tested corridor is level.
            Vec3 s = new Vec3(stop.x - passerby.x * a, stop.y, stop.z - passerby.z * a);
            if (clearPath(level, s, stop)) {
                start = s;
                break;
            }
        }
        if (start == null) {
            start = stop.subtract(passerby.scale(APPROACHES[0])); // no clear path: best effort
        }

        Ride r = new Ride();
        r.player = player.getUUID();
        r.owner = player;
        // Only letters, digits and underscore are kept, because the tag is pasted unquoted into
        // entity selectors and NBT.
        r.tag = "rphone_taxi_" + player.getGameProfile().getName().replaceAll("[^A-Za-z0-9_]", "");
        r.destination = destination;
        r.place = place;
        r.stop = stop;
        r.start = start;
        r.dir = dir;
        r.phase = 1;
        r.level = level;
        Ride old = RIDES.remove(r.tag);
        if (old != null) kill(old); // a withdrawing car with this tag goes now
        RIDES.put(r.tag, r);

        spawnTaxi(player, r.tag, start, dir);

        // Start the drive from `start` to the stop point two ticks after spawning.
        Vec3 delta0 = stop.subtract(start);
        // The move begins 2 ticks after spawning and lasts DRIVE_TICKS, which is why tick() waits
        // DRIVE_TICKS + 2 before phase 2.
        player.getServer().tell(new TickTask(player.getServer().getTickCount() + 2,
                () -> move(player, r.tag, delta0, DRIVE_TICKS)));
        Net.toPlayer(player, new S2CTaxi(1, stop.x, stop.y, stop.z));
    }

    public static void board(ServerPlayer player) {
        Ride r = rideOf(player.getUUID());
        if (r == null || r.phase != 2) return; // only while the car waits
        // The player must stand within 5 blocks of the stop point.
        if (player.position().distanceTo(r.stop) > 5.0) return;

        r.phase = 3;
        r.ticks = 0;
        // 100 ticks of particle-free invisibility outlasts the 40 ticks until arrive() removes it.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false, false));
        player.setInvisible(true);

        // Optional flip: rotate the car 180° in place, then drive off the other way.
        Vec3 leaveDir = RpConfig.TAXI_LEAVE_FLIP.get() ? r.dir.scale(-1) : r.dir;
        if (RpConfig.TAXI_LEAVE_FLIP.get()) turn(player, r.tag, leaveDir, 12);
        // Translation is relative to the spawn point: keep the offset to the stop point
        // and add LEAVE_DIST along the departure direction.
        Vec3 leaveDelta = r.stop.subtract(r.start).add(leaveDir.scale(LEAVE_DIST));
        // With the flip, the drive waits for the 12-tick turn. 12 + 68 = 80 ticks, which is when
        // phase 5 kills this car.
        player.getServer().tell(new TickTask(
                player.getServer().getTickCount() + (RpConfig.TAXI_LEAVE_FLIP.get() ? 12 : 0),
                () -> move(player, r.tag, leaveDelta, 68)));
        Net.toPlayer(player, new S2CTaxi(3, 0, 0, 0));
    }

    public static void tick(MinecraftServer server) {
        if (RIDES.isEmpty()) return;
        // ConcurrentHashMap iteration tolerates the removals below and the put in arrive(). The
        // new "_out" ride may or may not be visited in this same pass.
        for (Ride r : RIDES.values()) {
            ServerPlayer p = server.getPlayerList().getPlayer(r.player);
            // The owner is offline, so the ride and its entities go at once.
            if (p == null) {
                kill(r);
                RIDES.remove(r.tag);
                continue;
            }
            r.ticks++;

            // Spin the wheels while a car is driving.
            boolean driving = r.phase == 1 || r.phase == 3 || r.phase == 5 || (r.phase == 4 && r.ticks > OUT_WAIT);
            // One wheel step every 4 ticks, matching the 4-tick interpolation in spinWheels.
            if (driving && r.ticks % 4 == 0) {
                spinWheels(p, r, r.phase == 3 || r.phase == 1 ? 1 : 1);
            }

            if (r.phase == 1 && r.ticks >= DRIVE_TICKS + 2) {
                r.phase = 2;
                r.ticks = 0;
                Net.toPlayer(p, new S2CTaxi(2, r.stop.x, r.stop.y, r.stop.z));
            } else if (r.phase == 2 && r.ticks >= WAIT_TICKS) {
                kill(r); // never boarded: take the car away
                RIDES.remove(r.tag);
                Net.toPlayer(p, new S2CTaxi(0, 0, 0, 0));
            } else if (r.phase == 3 && r.ticks >= LEAVE_TICKS) {
                // Departure done: bring the player to the destination and spawn a car there.
                r.phase = 5;
                // ticks is not reset here, so the GONE_TICKS check fires 40 ticks after arrival,
                // 80 after boarding.
                arrive(p, r);
            } else if (r.phase == 5 && r.ticks >= GONE_TICKS) {
                // Original car gone.
                kill(r);
                RIDES.remove(r.tag);
            } else if (r.phase == 4 && r.ticks == OUT_WAIT) {
                // After a short pause, drive the destination car away.
                Vec3 out = r.dir.scale(LEAVE_DIST);
                // The translation is measured from this car's spawn point, which is its parked
                // spot.
                move(p, r.tag, out, GONE_TICKS);
            } else if (r.phase == 4 && r.ticks >= 120) {
                kill(r);
                RIDES.remove(r.tag);
            }
        }
    }

    /**
     * Teleports the now invisible player to the destination, makes them visible again and
     * spawns a car beside them that drives off after a pause.
     */
    private static void arrive(ServerPlayer p, Ride out) {
        MinecraftServer s = p.getServer();
        // Place call: arrive at the configured coords. Otherwise next to the target player
        // if online (in their dimension), otherwise at world spawn.
        ServerPlayer destP = out.destination == null ? null : s.getPlayerList().getPlayer(out.destination);
        ServerLevel lvl = out.level;
        Vec3 q;
        if (out.place != null) {
            q = out.place;
        } else if (destP != null) {
            lvl = destP.serverLevel();
            // The 2-block offset is always along +X, whatever way anyone faces.
            q = destP.position().add(2.0, 0, 0); // land beside the target player
        } else {
            BlockPos sp = lvl.getSharedSpawnPos();
            q = new Vec3(sp.getX() + 0.5, sp.getY(), sp.getZ() + 0.5);
        }
        // Every branch is grounded, configured places included, so a Y above the terrain drops up
        // to 6 blocks or to the heightmap.
        q = ground(lvl, q);
        // Rotation is kept, so the look axis taken below matches the player's facing.
        p.teleportTo(lvl, q.x, q.y, q.z, p.getYRot(), p.getXRot());
        p.removeEffect(MobEffects.INVISIBILITY);
        p.setInvisible(false);

        // Car parked STOP_OFFSET ahead of the player, pointing across their view.
        Vec3 look = axis(p.getLookAngle());
        Vec3 passerby = new Vec3(-look.z, 0, look.x);
        Vec3 stop = ground(lvl, q.add(look.scale(STOP_OFFSET)));
        // Same perpendicular as passerby in call(): facing +X gives (0,0,-1).
        Vec3 dir = new Vec3(look.z, 0, -look.x);
        Ride in = new Ride();
        in.player = p.getUUID();
        in.owner = p;
        in.tag = out.tag + "_out";
        in.level = lvl;
        in.stop = stop;
        // With start == stop, translations from move() are measured from the parked spot.
        in.start = stop; // start == stop: no drive-in car.
        in.phase = 4;
        RIDES.put(in.tag, in);
        in.dir = dir;
        spawnTaxi(p, in.tag, stop, dir);
        Net.toPlayer(p, new S2CTaxi(4, q.x, q.y, q.z));
    }

    /** Snap a horizontal direction to the nearest cardinal axis. */
    private static Vec3 axis(Vec3 v) {
        // Ties go to X, so looking straight up or down yields (1,0,0).
        if (Math.abs(v.x) >= Math.abs(v.z)) return new Vec3(v.x >= 0 ? 1 : -1, 0, 0);
        return new Vec3(0, 0, v.z >= 0 ? 1 : -1);
    }

    /** No solid block at pos (checked against the real collision shape, not just full blocks). */
    private static boolean passable(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** The car's wheels can roll on this block: open space OR a low step (at most 0.55 high). */
    private static boolean rollable(ServerLevel level, BlockPos pos) {
        VoxelShape sh = level.getBlockState(pos).getCollisionShape(level, pos);
        // A bottom slab (0.5 high) counts as rollable. A full block does not.
        return sh.isEmpty() || sh.max(Direction.Axis.Y) <= 0.55;
    }

    /** (x,y,z) passable where the wheels roll AND the car body fits. */
    private static boolean free(ServerLevel level, Vec3 v) {
        BlockPos pos = BlockPos.containing(v);
        return rollable(level, pos) && passable(level, pos.above());
    }

    /**
     * Straight corridor from a to b: the wheels must roll the whole way (open or a step
     * <= 0.55 high) and the car body must fit, checked on 3 parallel lanes.
     */
    private static boolean clearPath(ServerLevel level, Vec3 a, Vec3 b) {
        Vec3 d = b.subtract(a);
        double len = d.length();
        // Under half a block, no sampling is done.
        if (len < 0.5) return true;
        Vec3 u = d.scale(1.0 / len);
        Vec3 side = new Vec3(-u.z, 0, u.x);
        // Samples each whole block from a onward, so b itself is checked only when len is whole.
        // 22 blocks gives 23 samples on each lane.
        for (double t = 0; t <= len; t += 1.0) {
            Vec3 p = a.add(u.scale(t));
            for (int s = -1; s <= 1; s++) {
                // Lanes are the centre line and one block to either side, perpendicular to travel.
                if (!free(level, p.add(side.scale(s)))) return false;
            }
        }
        return true;
    }

    /**
     * Grounded point: descend up to 6 blocks while the block below is passable. If there is
     * still nothing solid below, fall back to the motion-blocking heightmap.
     */
    private static Vec3 ground(ServerLevel level, Vec3 v) {
        BlockPos p = BlockPos.containing(v);
        int y = p.getY();
        int drop = 0;
        // Stops on the first non-passable block below or after 6 steps. y is then the height
        // standing on top of it.
        while (drop < 6 && passable(level, new BlockPos(p.getX(), y - 1, p.getZ()))) {
            y--;
            drop++;
        }
        // Still nothing solid below after 6 steps.
        if (passable(level, new BlockPos(p.getX(), y - 1, p.getZ())))
            y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, p.getX(), p.getZ());
        // Only Y changes, to a whole number. X and Z stay as given.
        return new Vec3(v.x, y, v.z);
    }

    /** Yaw angle for a horizontal direction {@code dir}. */
    private static float yawOf(Vec3 dir) {
        // Yaw in radians: +Z gives 0, +X gives π/2.
        return (float) Math.atan2(dir.x, dir.z);
    }

    /** Spawn the body ({@code tag}) + its 4 wheels ({@code tag_wheels}) at {@code pos}. */
    private static void spawnTaxi(ServerPlayer p, String tag, Vec3 pos, Vec3 dir) {
        float yaw = yawOf(dir);
        // Quaternion about Y is (0, sin(yaw/2), 0, cos(yaw/2)). Facing +X gives qy = qw ≈ 0.70711.
        float qy = (float) Math.sin(yaw / 2), qw = (float) Math.cos(yaw / 2);
        float sc = RpConfig.TAXI_SCALE.get().floatValue();
        float yOff = RpConfig.TAXI_Y_OFFSET.get().floatValue();
        List<String> cmds = new ArrayList<>();

        // Locale.ROOT keeps '.' as the decimal mark so the command parses. "%.5ff" adds the NBT
        // float suffix.
        cmds.add(String.format(Locale.ROOT,
                "summon minecraft:item_display %.3f %.3f %.3f {Tags:[\"rphone_taxi\",\"%s\"],item:{id:\"rphone:taxi_body_model\",Count:1b},item_display:\"none\",brightness:{sky:15,block:15},transformation:{left_rotation:[0f,%.5ff,0f,%.5ff],right_rotation:[0f,0f,0f,1f],translation:[0f,%.3ff,0f],scale:[%.3ff,%.3ff,%.3ff]}}",
                pos.x, pos.y, pos.z, tag, qy, qw, yOff, sc, sc, sc));

        double cosY = Math.cos(yaw), sinY = Math.sin(yaw);
        for (double[] w : wheels()) {
            // Rotation about Y. At yaw π/2, a wheel (side, h, front) lands at ox = front·sc, oz =
            // -side·sc.
            double ox = (w[0] * cosY + w[2] * sinY) * sc;
            double oz = (-w[0] * sinY + w[2] * cosY) * sc;
            double oy = w[1] * sc;
            cmds.add(String.format(Locale.ROOT,
                    "summon minecraft:item_display %.3f %.3f %.3f {Tags:[\"rphone_taxi\",\"%s\",\"%s_wheels\"],item:{id:\"rphone:taxi_wheel_model\",Count:1b},item_display:\"none\",brightness:{sky:15,block:15},transformation:{left_rotation:[0f,%.5ff,0f,%.5ff],right_rotation:[0f,0f,0f,1f],translation:[0f,%.3ff,0f],scale:[%.3ff,%.3ff,%.3ff]}}",
                    pos.x + ox, pos.y + oy, pos.z + oz, tag, tag, qy, qw, yOff, sc, sc, sc));
        }
        RpPresets.runCommands(p, cmds);
    }

    /** Rotate both body and wheels in place via the smooth transformation interpolation. */
    private static void turn(ServerPlayer p, String tag, Vec3 dir, int ticks) {
        float yaw = yawOf(dir);
        float qy = (float) Math.sin(yaw / 2), qw = (float) Math.cos(yaw / 2);
        RpPresets.runCommands(p, List.of(String.format(Locale.ROOT,
                "execute as @e[tag=%s] run data merge entity @s {start_interpolation:0,interpolation_duration:%d,transformation:{left_rotation:[0f,%.5ff,0f,%.5ff]}}",
                tag, ticks, qy, qw)));
    }

    /**
     * Smooth linear motion: move the BODY (tag) and the WHEELS (tag_wheels)
     * to a translation RELATIVE to each one's base position, over `ticks` ticks.
     */
    private static void move(ServerPlayer p, String tag, Vec3 delta, int ticks) {
        float yOff = RpConfig.TAXI_Y_OFFSET.get().floatValue();
        // The body is picked by excluding the wheels tag. Translation is overwritten whole, so
        // TAXI_Y_OFFSET is added again or the spawn-time offset would be lost.
        RpPresets.runCommands(p, List.of(String.format(Locale.ROOT,
                "execute as @e[tag=%s,tag=!%s_wheels] run data merge entity @s {start_interpolation:0,interpolation_duration:%d,transformation:{translation:[%.3ff,%.3ff,%.3ff]}}",
                tag, tag, ticks, delta.x, yOff + delta.y, delta.z), String.format(Locale.ROOT,
                "execute as @e[tag=%s_wheels] run data merge entity @s {start_interpolation:0,interpolation_duration:%d,transformation:{translation:[%.3ff,%.3ff,%.3ff]}}",
                tag, ticks, delta.x, yOff + delta.y, delta.z)));
    }

    /** Roll the wheels: advance the roll angle by 70° and apply it as a right_rotation about X. */
    private static void spinWheels(ServerPlayer p, Ride r, int dir) {
        // The angle keeps growing. 70° every 4 ticks is 17.5° per tick.
        r.spin += (float) Math.toRadians(70) * dir;
        // Quaternion about X is (sin(θ/2), 0, 0, cos(θ/2)). Only right_rotation changes, so the
        // heading set by left_rotation is untouched.
        float qx = (float) Math.sin(r.spin / 2), qw = (float) Math.cos(r.spin / 2);
        RpPresets.runCommands(p, List.of(String.format(Locale.ROOT,
                "execute as @e[type=minecraft:item_display,tag=%s_wheels] run data merge entity @s {start_interpolation:0,interpolation_duration:4,transformation:{right_rotation:[%.5ff,0f,0f,%.5ff]}}",
                r.tag, qx, qw)));
    }

    private static void kill(Ride r) {
        if (r.level != null && r.tag != null) {
            // Runs as the server at permission level 4 with output suppressed, whatever the
            // player's own rights.
            r.level.getServer().getCommands().performPrefixedCommand(r.level.getServer()
                    .createCommandSourceStack().withSuppressedOutput().withPermission(4),
                    "kill @e[tag=" + r.tag + "]");
        }
    }

    public static void forget(ServerPlayer p) {
        // Iterates a copy and drops every ride of this player, arrival and withdrawing cars
        // included.
        for (Ride r : new ArrayList<>(RIDES.values())) {
            if (p.getUUID().equals(r.player)) {
                kill(r);
                RIDES.remove(r.tag);
            }
        }
    }

    private TaxiService() {
    }
}
