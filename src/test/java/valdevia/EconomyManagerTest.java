/*
 * Tests the economy plug-in end to end. Each test starts a server in a fresh temporary folder,
 * enables the plug-in from target/classes and has Alice and Bob join. It then types console lines
 * and checks both the printed text and the balances saved in config.yml. Everything the server
 * prints lands in one shared buffer, and run empties it first, so each call returns only its own
 * output. Two tests stop and start the server again over the same folder, so saved state carries
 * over, and ecoUpdate serves a feed and a jar from a local HTTP server.
 */
package valdevia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Drives the plug-in, loaded by its plugin.yml, from the stand-in server's console. */
class EconomyManagerTest {

	@TempDir
	File folder;
	/**
	 * Collects all server and player output; run reads it back as text.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception {
		server = new Server(folder, new PrintStream(out, true));
		server.start();
		server.enable(new File("target/classes"));
		// Runs again on every restart, so the two players are online after each start.
		run("join Alice", "join Bob");
	}

	/** Types the lines at the console and gives what it printed. */
	private String run(String... lines) {
		// Without this reset, earlier output would leak into this call's result and break the
		// exact-match assertions.
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	private File file(String name) {
		return new File(folder, "plugins/" + name);
	}

	private String config() throws IOException {
		return new String(Files.readAllBytes(file("EconomyManager/config.yml").toPath()), UTF_8);
	}

	private void assertBalances(String alice, String bob) throws IOException {
		// Relies on the block-style YAML that FileConfiguration.save writes: Alice then Bob, each
		// indented two spaces under their section. The config text is the failure message.
		assertTrue(config().contains("Alice: " + alice + "\n  Bob: " + bob + "\n"), config());
	}

	/** Alice's chest shop at 0 65 0, over a chest holding the items. */
	private String shop(String line1, String items) {
		// The chest sits directly below the sign. The price is appended as a last part, so "Buy
		// 2|stone" becomes "Buy 2|stone|$10".
		return run("chest 0 64 0", "fill 0 64 0 " + items, "sign Alice 0 65 0 " + line1 + "|$10");
	}

	@Test
	void enableWritesTheDefaultConfigAndListens() throws IOException {
		assertTrue(config().contains("starting_amount: 100"));
		assertBalances("100", "100");
	}

	@Test
	void balancesSurviveARestart() throws Exception {
		run("cmd Alice gives Alice 5", "quit Alice");
		server.stop();
		start();
		assertTrue(run("cmd Alice balance").contains("[Alice] Balance: $105"));
	}

	@Test
	void balance() {
		assertEquals("[Alice] Balance: $100\n", run("cmd Alice balance"));
	}

	@Test
	void pay() throws IOException {
		assertTrue(run("cmd Alice pay Bob 30").contains("[Bob] Alice sent you $30."));
		assertBalances("70", "130");
	}

	@Test
	void badPaymentsChangeNothingAndShowTheUsage() throws IOException {
		// Covers an unknown player, a non-number, more than Alice's 100 and a negative amount.
		for (String args : new String[] { "Carl 5", "Bob x", "Bob 101", "Bob -5" }) {
			assertEquals("[Alice] /pay <player> <amount>\n", run("cmd Alice pay " + args));
		}
		assertBalances("100", "100");
	}

	@Test
	void gives() throws IOException {
		run("cmd Alice gives Bob 5");
		assertBalances("100", "105");
	}

	@Test
	void chestShopSign() {
		String said = shop("buy 2|stone", "STONE 5");
		// The plug-in rewrites the sign: type in lower case, material in upper case, and the owner
		// on the fourth line.
		assertTrue(said.contains("[Alice] Chest Shop created\nWALL_SIGN: buy 2|STONE|$10|Alice\n"), said);
	}

	@Test
	void badSignsAreBroken() {
		assertTrue(shop("Buy 2|gold", "STONE 5").contains("Unknown material 'gold'\nAIR"));
		assertTrue(run("sign Alice 0 65 0 Sell 2|dirt|").contains("Unknown price ''\nAIR"));
		assertTrue(run("sign Alice 0 65 0 ab").contains("the only supported types are Buy and Sell\nAIR"));
		assertTrue(run("sign Alice 5 65 5 Buy 2|stone|$10").contains("No chest detected\nAIR"));
		assertTrue(run("sign Bob 9 65 9 [buy]|1|diamond|$50")
				.contains("You don't have permission to put unlimited shop signs\nAIR"));
	}

	@Test
	void ordinarySignsAreLeftAlone() {
		assertEquals("WALL_SIGN: Hi|||\n", run("sign Bob 5 65 5 Hi"));
		assertEquals("", run("click Bob 5 65 5"));
	}

	@Test
	void buyFromAChestShop() throws IOException {
		shop("Buy 2|stone", "STONE 5");
		assertTrue(run("click Bob 0 65 0").contains("[Bob] You bought 2 STONE for $10"));
		// Bob now holds 2 of the 5 stone and the chest keeps 3. The owner can open her own chest.
		assertEquals("slots 0: STONE x2;\nslots 0: STONE x3;\n", run("inv Bob", "click Alice 0 64 0"));
		assertBalances("110", "90");
	}

	@Test
	void refusedPurchasesChangeNothing() throws IOException {
		shop("Buy 6|stone", "STONE 5");
		assertTrue(run("click Bob 0 65 0").contains("Out of stock."));
		assertTrue(run("click Alice 0 65 0").contains("You can't buy something from yourself."));
		shop("Buy 2|stone", "STONE 5");
		// 2304 is 36 slots × 64, which fills every slot of Bob's inventory.
		assertTrue(run("give Bob DIRT 2304", "click Bob 0 65 0").contains("Out of space."));
		// Only the chest is broken, so the sign still stands without a chest under it.
		assertTrue(run("break Alice 0 64 0", "click Bob 0 65 0").contains("Could't find the chest."));
		run("cmd Bob pay Alice 95");
		// After paying 95, Bob has 5 against a price of 10, so he is 5 short.
		assertTrue(run("click Bob 0 65 0").contains("You need: $5 more"));
		assertBalances("195", "5");
	}

	@Test
	void sellToAChestShop() throws IOException {
		run("chest 0 64 0", "sign Alice 0 65 0 Sell 2|dirt|$10", "give Bob DIRT 3");
		assertTrue(run("click Bob 0 65 0").contains("[Bob] You sold 2 DIRT for $10"));
		assertEquals("slots 0: DIRT x1;\nslots 0: DIRT x2;\n", run("inv Bob", "click Alice 0 64 0"));
		assertBalances("90", "110");
	}

	@Test
	void unlimitedShops() throws IOException {
		run("op Alice", "give Bob STONE 1", "sign Alice 9 65 7 [sell]|2|stone|$5");
		// This unlimited sell sign wants 2 stone, and Bob has 1, so he keeps it.
		assertEquals("slots 0: STONE x1;\n", run("click Bob 9 65 7", "inv Bob"));
		assertTrue(run("sign Alice 9 65 9 [buy]|1|diamond|$50").contains("Unlimited Shop Created."));
		run("sign Alice 9 65 8 [sell]|1|stone|$5", "click Bob 9 65 9", "click Bob 9 65 8");
		assertEquals("slots 1: DIAMOND x1;\n", run("inv Bob"));
		// Alice is unchanged because unlimited shops don't touch the owner. Bob's balance works
		// out as 100 − 50 for the diamond + 5 for one stone = 55.
		assertBalances("100", "55");
	}

	@Test
	void onlyTheOwnerOrAnOpOpensOrBreaksAShop() {
		shop("Buy 2|stone", "STONE 5");
		assertEquals("[Bob] You don't have permission to open this chest.\n", run("click Bob 0 64 0"));
		assertTrue(run("break Bob 0 65 0").contains("destroy this sign.\nWALL_SIGN"));
		assertTrue(run("break Bob 0 64 0").contains("destroy this chest.\nCHEST"));
		assertTrue(run("break Bob 1 65 0").contains("destroy this block."));
		run("chest 1 64 0");
		assertEquals("[Bob] You don't have permission to open this chest.\n", run("click Bob 1 64 0"));
		assertTrue(run("break Bob 1 64 0").contains("destroy this chest.\nCHEST"));
		// Everything after the first printed line must be just AIR, meaning the op's break went
		// through.
		assertEquals("AIR\n", run("op Bob", "break Bob 0 65 0").split("\n", 2)[1]);
	}

	@Test
	void ecoUpdate() throws Exception {
		// One-element arrays let the handler lambda see values the test changes between requests.
		String[] version = { "1.1" };
		int[] cut = { 0 };
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/economy-manager/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("files.rss")
					? "<rss><channel><item><title>Economy Manager v" + version[0] + "</title><link>http://127.0.0.1:"
							+ exchange.getLocalAddress().getPort() + "/economy-manager/new.jar</link></item></channel></rss>"
					: "new jar").getBytes(UTF_8);
			// With cut at 1, the declared length is one byte more than the body. Updater's copied
			// count then falls short, so it throws and the file is not saved.
			exchange.sendResponseHeaders(200, body.length + cut[0]);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		try {
			server.stop();
			// Updater appends its slug and /files.rss to update-url, so the base must end with a
			// slash.
			Files.write(file("EconomyManager/config.yml").toPath(), ("Config:\n  auto-update: true\n  update-url: http://127.0.0.1:"
					+ site.getAddress().getPort() + "/\n").getBytes(UTF_8));
			start();
			// The saved file takes the plug-in file's name, here the target/classes folder, hence
			// "classes".
			File update = file("update/classes");
			// delete returns true only if the file existed, which proves the download happened at
			// enable.
			assertTrue(update.delete(), "downloaded at enable");
			assertTrue(run("cmd Alice eco-update false").contains("There is a new update available."));
			assertFalse(update.exists());
			cut[0] = 1;
			assertEquals("", run("cmd Alice eco-update true"));
			assertFalse(update.exists(), "a download cut short is not saved");
			cut[0] = 0;
			assertTrue(run("cmd Alice eco-update true").contains("Update found and saved"));
			assertEquals("new jar", new String(Files.readAllBytes(update.toPath()), UTF_8));
			// A version that is not newer than the running one gives NO_UPDATE.
			version[0] = "1.0";
			assertEquals("[Alice] Your running the latest version of Economy Manager.\n", run("cmd Alice eco-update true"));
		} finally {
			site.stop(0);
		}
		server.stop();
		start();
		// The server moves the file from the update folder into the plug-ins folder at this start.
		assertTrue(file("classes").exists(), "installed at the next start");
	}
}
