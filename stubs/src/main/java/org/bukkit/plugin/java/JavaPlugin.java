// Stand-in for the Bukkit server API, not the real Bukkit: a plug-in loaded from its jar by plugin.yml, with its data folder and config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private Server server;
	private File file, dataFolder;
	private URLClassLoader loader;
	private PluginDescriptionFile description;
	private FileConfiguration config;

	/** Makes the plug-in of a jar (or a folder of classes) by its plugin.yml; its data folder lies in the plug-ins' folder. */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() },
				JavaPlugin.class.getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor()
				.newInstance();
		plugin.server = server;
		plugin.file = file;
		plugin.loader = loader;
		plugin.description = description;
		plugin.dataFolder = new File(pluginsFolder, description.getName());
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	protected File getFile() {
		return file;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			try (InputStream defaults = loader.findResource("config.yml").openStream()) {
				config = new FileConfiguration(configFile(), defaults);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + configFile(), e);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + configFile(), e);
		}
	}

	/** Writes the jar's config.yml into the data folder where there is none yet. */
	public void saveDefaultConfig() {
		if (!configFile().exists()) {
			dataFolder.mkdirs();
			try (InputStream in = loader.findResource("config.yml").openStream()) {
				Files.copy(in, configFile().toPath());
			} catch (IOException e) {
				getLogger().log(Level.SEVERE, "Could not save config to " + configFile(), e);
			}
		}
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}
}
