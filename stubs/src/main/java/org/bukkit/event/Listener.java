// Stand-in for the Bukkit server API, not the real Bukkit: a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
