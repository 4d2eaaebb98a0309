// Stand-in for the Bukkit server API, not the real Bukkit: the four lines of a sign.
package org.bukkit.block;

public class Sign extends BlockState {

	Sign(Block block) {
		super(block);
	}

	public String getLine(int index) {
		return block.lines[index];
	}

	public void setLine(int index, String line) {
		block.lines[index] = line;
	}
}
