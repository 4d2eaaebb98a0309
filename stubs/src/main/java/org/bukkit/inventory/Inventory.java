// Stand-in for the Bukkit server API, not the real Bukkit: the slots of a player or a chest; null is an empty slot.
package org.bukkit.inventory;

public class Inventory {

	private final ItemStack[] items;

	public Inventory(int size) {
		items = new ItemStack[size];
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	public void clear(int index) {
		items[index] = null;
	}

	/** The first empty slot, or -1 when every slot is taken. */
	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Puts the items into empty slots, 64 a stack, as long as there are any. */
	public void addItem(ItemStack item) {
		for (int left = item.getAmount(); left > 0 && firstEmpty() != -1; left -= 64) {
			setItem(firstEmpty(), new ItemStack(item.getType(), Math.min(left, 64)));
		}
	}
}
