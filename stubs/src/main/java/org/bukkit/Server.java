// Stand-in for a Bukkit server, not the real one: one world, the plug-ins of plugins/, and a console on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final PrintStream out;
	private final File playersFile, plugins;
	private final PluginManager pluginManager;
	private final List<JavaPlugin> enabled = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	/** Every player who ever joined in this server's folder, kept in players.txt. */
	final Map<String, Player> known = new LinkedHashMap<String, Player>();
	final List<Player> online = new ArrayList<Player>();

	public Server(File folder, PrintStream out) {
		this.out = out;
		playersFile = new File(folder, "players.txt");
		plugins = new File(folder, "plugins");
		pluginManager = new PluginManager(out);
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
		Server server = new Server(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.console(line);
		}
		server.stop();
	}

	/** Installs the updates saved in plugins/update/, then loads and enables every jar in plugins/. */
	public void start() throws IOException {
		Bukkit.server = this;
		if (playersFile.exists()) {
			for (String name : Files.readAllLines(playersFile.toPath())) {
				known.put(name, new Player(name, out));
			}
		}
		File[] updates = getUpdateFolderFile().listFiles();
		// Every file in the update folder is moved into plugins/ here, unlike Bukkit, which
		// installs an update only where a jar of the same name already lies in plugins/.
		for (File update : updates == null ? new File[0] : updates) {
			Files.move(update.toPath(), new File(plugins, update.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			out.println("Installed the update " + update.getName());
		}
		File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
		// Jars are enabled in the order the listing gives. Bukkit instead orders them by the
		// depend and softdepend entries of their plugin.yml.
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				enable(jar);
			} catch (Exception e) {
				out.println("Could not load " + jar);
				e.printStackTrace(out);
			}
		}
		out.println("Done; type help for the console's commands");
	}

	/** Loads the plug-in of a jar or a folder of classes by its plugin.yml, and enables it. */
	public JavaPlugin enable(File file) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, file, plugins);
		for (String command : plugin.getDescription().getCommands().keySet()) {
			commands.put(command, plugin);
		}
		enabled.add(plugin);
		plugin.onEnable();
		out.println("Enabled " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : enabled) {
			plugin.onDisable();
		}
		out.println("Server stopped");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public File getUpdateFolderFile() {
		return new File(plugins, "update");
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + " " + y + " " + z;
		Block block = blocks.get(key);
		if (block == null) {
			blocks.put(key, block = new Block(x, y, z));
		}
		return block;
	}

	/** Runs one console line. */
	public void console(String line) {
		String[] a = line.trim().split(" +");
		try {
			switch (a[0]) {
			case "join":
				Player player = known.get(a[1]);
				if (player == null) {
					known.put(a[1], player = new Player(a[1], out));
					Files.write(playersFile.toPath(), known.keySet());
				}
				pluginManager.callEvent(new PlayerLoginEvent(player));
				online.add(player);
				out.println(a[1] + " joined the game");
				break;
			case "quit":
			case "kick":
				player = online(a[1]);
				pluginManager.callEvent(a[0].equals("quit") ? new PlayerQuitEvent(player) : new PlayerKickEvent(player));
				online.remove(player);
				out.println(a[1] + " left the game");
				break;
			case "op":
				online(a[1]).setOp(true);
				out.println("Made " + a[1] + " a server operator");
				break;
			case "give":
				Inventory inventory = online(a[1]).getInventory();
				inventory.addItem(new ItemStack(material(a[2]), Integer.parseInt(a[3])));
				print(inventory);
				break;
			case "inv":
				print(online(a[1]).getInventory());
				break;
			case "chest":
				block(a, 1).setType(Material.CHEST);
				out.println("Placed a chest");
				break;
			case "fill":
				Inventory chest = ((Chest) block(a, 1).getState()).getInventory();
				chest.addItem(new ItemStack(material(a[4]), Integer.parseInt(a[5])));
				print(chest);
				break;
			case "sign":
				player = online(a[1]);
				Block sign = block(a, 2);
				sign.setType(Material.WALL_SIGN);
				String[] lines = (line.trim().split(" +", 6)[5] + "|||").split("\\|", -1);
				SignChangeEvent change = new SignChangeEvent(sign, player, Arrays.copyOf(lines, 4));
				pluginManager.callEvent(change);
				if (sign.getType() == Material.WALL_SIGN) {
					for (int i = 0; i < 4; i++) {
						((Sign) sign.getState()).setLine(i, change.getLine(i));
					}
				}
				look(sign);
				break;
			case "click":
				Block clicked = block(a, 2);
				Event click = new PlayerInteractEvent(online(a[1]), Action.RIGHT_CLICK_BLOCK, clicked);
				pluginManager.callEvent(click);
				if (!click.isCancelled() && clicked.getType() == Material.CHEST) {
					print(((Chest) clicked.getState()).getInventory());
				}
				break;
			case "break":
				Block broken = block(a, 2);
				Event breaking = new BlockBreakEvent(broken, online(a[1]));
				pluginManager.callEvent(breaking);
				if (!breaking.isCancelled()) {
					broken.setType(Material.AIR);
				}
				look(broken);
				break;
			case "look":
				look(block(a, 1));
				break;
			case "cmd":
				String name = a[2].toLowerCase();
				// Only the exact command name is looked up here, so aliases declared in plugin.yml
				// are not found, unlike Bukkit.
				JavaPlugin plugin = commands.get(name);
				player = online(a[1]);
				if (plugin == null) {
					out.println("Unknown command: /" + a[2]);
				} else if (!plugin.onCommand(player, new Command(a[2]), a[2], Arrays.copyOfRange(a, 3, a.length))) {
					// The usage text is sent as written, without Bukkit's replacement of <command>
					// by the label.
					player.sendMessage(String.valueOf(plugin.getDescription().getCommands().get(name).get("usage")));
				}
				break;
			default:
				out.println("join|quit|kick|op <player>; give <player> <MATERIAL> <amount>; inv <player>;"
						+ " chest <x> <y> <z>; fill <x> <y> <z> <MATERIAL> <amount>;"
						+ " sign <player> <x> <y> <z> <line1>|<line2>|<line3>|<line4>;"
						+ " click|break <player> <x> <y> <z>; look <x> <y> <z>; cmd <player> <command> [args]; stop");
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	private Player online(String name) {
		Player player = Bukkit.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private static Material material(String name) {
		Material material = Material.getMaterial(name);
		if (material == null) {
			throw new IllegalArgumentException("No material " + name);
		}
		return material;
	}

	private Block block(String[] a, int from) {
		return getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
	}

	private void look(Block block) {
		String text = block.getType().toString();
		if (block.getType() == Material.WALL_SIGN) {
			Sign sign = (Sign) block.getState();
			text += ": " + sign.getLine(0) + "|" + sign.getLine(1) + "|" + sign.getLine(2) + "|" + sign.getLine(3);
		}
		out.println(text);
	}

	private void print(Inventory inventory) {
		ItemStack[] items = inventory.getContents();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				text.append(" ").append(i).append(": ").append(items[i]).append(";");
			}
		}
		out.println(text.length() == 0 ? "empty" : "slots" + text);
	}
}
