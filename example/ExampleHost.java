// The example: it does the server's part and no more. It starts the stand-in server, loads the plugin that
// plugin.yml names, then runs the script named on the command line, one step a line, and prints what the
// plugin logs. Due tasks run after each line; a player leaving a vehicle is printed.
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.protocol.player.DiggingAction;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity.InteractAction;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerDigging;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientVehicleMove;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExampleHost {

    private final Server server;
    /**
     * Null until the first join step. A later join replaces it.
     */
    private Player player;

    private ExampleHost(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        // The only accepted argument is the script path. Anything else exits with status 2.
        if (args.length != 1) {
            System.err.println("usage: ExampleHost SCRIPT");
            System.exit(2);
        }
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        // The plugin directory is a fresh temporary directory on every run.
        Server server = new Server("1.21.4-R0.1-SNAPSHOT", Files.createTempDirectory("plugins").toFile());
        JavaPlugin plugin = server.loadPlugin();
        // With parent handlers off, each record prints once, through the handler below, with the
        // plugin's name in front.
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + plugin.getName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ExampleHost host = new ExampleHost(server);
        // Numbering starts at 1 and counts blank and comment lines, so reported numbers match the
        // script file.
        for (int number = 1; number <= lines.size(); number++) {
            String line = lines.get(number - 1).strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The vehicle is read before the step, so leaving it during the step or during the
            // tick after is printed.
            Entity vehicle = host.player == null ? null : host.player.getVehicle();
            try {
                host.step(line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("line " + number + ": cannot run '" + line + "': " + e);
            }
            // Due tasks run once for every line that is not blank or a comment.
            server.tick();
            if (vehicle != null && host.player.getVehicle() == null) {
                System.out.println(host.player.getName() + " left vehicle " + vehicle.getEntityId());
            }
        }
        // Lets the plugin undo what its onEnable set up.
        plugin.onDisable();
    }

    private void step(String[] words) throws InterruptedException {
        switch (words[0]) {
            // A version such as 1.21.4 becomes V_1_21_4. An unknown version throws and the line is
            // reported.
            case "join" -> player = server.join(words[1], ClientVersion.valueOf("V_" + words[2].replace('.', '_')));
            case "swing" -> receive(PacketType.Play.Client.ANIMATION, null);
            case "attack" -> receive(PacketType.Play.Client.INTERACT_ENTITY,
                    new WrapperPlayClientInteractEntity(Integer.parseInt(words[1]), InteractAction.ATTACK));
            case "interact" -> receive(PacketType.Play.Client.INTERACT_ENTITY,
                    new WrapperPlayClientInteractEntity(Integer.parseInt(words[1]), InteractAction.INTERACT));
            // Flying and look packets carry no position and are never on the ground.
            case "flying" -> receive(PacketType.Play.Client.PLAYER_FLYING, new WrapperPlayClientPlayerFlying(null, false));
            case "look" -> receive(PacketType.Play.Client.PLAYER_ROTATION, new WrapperPlayClientPlayerFlying(null, false));
            case "move" -> receive(PacketType.Play.Client.PLAYER_POSITION,
                    new WrapperPlayClientPlayerFlying(position(words), words.length > 4 && words[4].equals("ground")));
            case "vehicle" -> receive(PacketType.Play.Client.VEHICLE_MOVE, new WrapperPlayClientVehicleMove(position(words)));
            case "tick" -> receive(PacketType.Play.Client.CLIENT_TICK_END, null);
            case "dig" -> receive(PacketType.Play.Client.PLAYER_DIGGING, new WrapperPlayClientPlayerDigging(switch (words[1]) {
                case "start" -> DiggingAction.START_DIGGING;
                case "cancel" -> DiggingAction.CANCELLED_DIGGING;
                case "finish" -> DiggingAction.FINISHED_DIGGING;
                default -> throw new IllegalArgumentException("unknown dig action " + words[1]);
            }));
            case "block" -> server.getWorld().getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3])).setType(Material.valueOf(words[4]));
            case "boat" -> {
                Boat boat = new Boat(Integer.parseInt(words[1]), server.getWorld());
                Vector3d position = position(words);
                boat.setPosition(position.getX(), position.getY(), position.getZ());
                server.getWorld().getEntities().add(boat);
            }
            // The id is parsed for every entity compared. A bad number or no matching entity fails
            // the line.
            case "mount" -> server.getWorld().getEntities().stream()
                    .filter(entity -> entity.getEntityId() == Integer.parseInt(words[1])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no entity " + words[1])).addPassenger(player);
            case "dismount" -> player.leaveVehicle();
            case "teleport" -> {
                Vector3d position = position(words);
                // The position is set before the event fires, so listeners see the new one. The
                // cause defaults to PLUGIN.
                player.setPosition(position.getX(), position.getY(), position.getZ());
                server.getPluginManager().callEvent(new PlayerTeleportEvent(player,
                        PlayerTeleportEvent.TeleportCause.valueOf(words.length > 4 ? words[4] : "PLUGIN")));
            }
            case "velocity" -> server.getPluginManager().callEvent(new PlayerVelocityEvent(player));
            case "serverpos" -> server.send(player, PacketType.Play.Server.PLAYER_POSITION_AND_LOOK);
            case "gamemode" -> player.setGameMode(GameMode.valueOf(words[1].toUpperCase(Locale.ROOT)));
            case "fly" -> player.setFlying(words[1].equals("on"));
            // An interrupted sleep is not a RuntimeException, so it ends the run instead of being
            // reported.
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "quit" -> server.quit(player);
            default -> throw new IllegalArgumentException("unknown step " + words[0]);
        }
    }

    private void receive(PacketType.Play.Client type, Object packet) {
        // Packets carry wall-clock time, so wait steps widen the gaps that checks measure.
        server.receive(player, type, packet, System.currentTimeMillis());
    }

    // The X Y Z that follow the step's word (or the entity id of a boat)
    private static Vector3d position(String[] words) {
        // Fewer than three numbers after the start index fails the line.
        int first = words[0].equals("boat") ? 2 : 1;
        return new Vector3d(Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]));
    }
}
