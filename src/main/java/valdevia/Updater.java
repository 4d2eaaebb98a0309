package valdevia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

/**
 * Checks the files feed of a project on the update site (Config.update-url) for a
 * newer version of the plug-in and, with UpdateType.DEFAULT, saves it in the
 * server's update folder, from where the server installs it at its next start.
 */
public class Updater {

	public enum UpdateType {
		DEFAULT, NO_DOWNLOAD
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL
	}

	private final UpdateResult result;

	/**
	 * Does the whole check, and any download, while constructing, and logs the outcome only if
	 * announce is set. getResult gives the outcome afterwards.
	 */
	public Updater(JavaPlugin plugin, String slug, File file, UpdateType type,
			boolean announce) {
		UpdateResult found;
		String message;
		try {
			// the feed's external entities and DTD are not fetched
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// newest file first; its title ends with its version: "Economy Manager v1.1"
			Element item = (Element) factory.newDocumentBuilder()
					.parse(plugin.getConfig().getString("Config.update-url")
							+ slug + "/files.rss")
					.getElementsByTagName("item").item(0);
			String title = text(item, "title");
			// Takes the text after the last space and drops one leading v, so "Economy Manager
			// v1.1" gives "1.1".
			String version = title.substring(title.lastIndexOf(' ') + 1)
					.replaceFirst("^v", "");
			String current = plugin.getDescription().getVersion();
			if (!isNewer(version, current)) {
				found = UpdateResult.NO_UPDATE;
				message = "No newer version than " + current + " found.";
			} else if (type == UpdateType.NO_DOWNLOAD) {
				found = UpdateResult.UPDATE_AVAILABLE;
				message = "Version " + version + " is available.";
			} else {
				File folder = plugin.getServer().getUpdateFolderFile();
				folder.mkdirs();
				URLConnection download = new URL(text(item, "link")).openConnection();
				// The file is written outside the update folder and moved into it only after the
				// length check.
				Path part = Files.createTempFile(file.getName(), ".part");
				try (InputStream in = download.getInputStream()) {
					// a dropped connection ends the stream early, without an error
					if (Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING) < download.getContentLengthLong()) {
						throw new IOException("the download was cut short");
					}
					Files.move(part, new File(folder, file.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} finally {
					// After a move the file is gone and this does nothing. After a failure it
					// removes the partial download.
					Files.deleteIfExists(part);
				}
				found = UpdateResult.SUCCESS;
				message = "Version " + version + " saved in " + folder + ".";
			}
		} catch (Exception e) {
			found = UpdateResult.FAIL;
			message = "Could not check for updates: " + e;
		}
		result = found;
		if (announce) {
			plugin.getLogger().info(message);
		}
	}

	public UpdateResult getResult() {
		return result;
	}

	/**
	 * Takes the first element with the tag anywhere inside the item. A missing tag throws
	 * NullPointerException.
	 */
	private static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** Compares dotted versions part by part as numbers. */
	private static boolean isNewer(String version, String current) {
		// Missing parts count as 0, so "1.1" equals "1.1.0". Parts compare as numbers, so "1.10"
		// is newer than "1.9". A part that is not a number throws.
		String[] a = version.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		// Equal versions are not newer.
		return false;
	}
}
