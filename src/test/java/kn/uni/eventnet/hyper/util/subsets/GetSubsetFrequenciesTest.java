/*
 * Feeds GetSubsetFrequencies a semicolon-separated table and checks its per-actor, per-pair and
 * per-triple output files. For each subset they hold the observed count and, for each probability
 * column, an expected count and a standard deviation. The expected values match sums of the
 * probabilities, and the deviations match square roots of p(1-p) summed over the rows holding the
 * subset.
 */
package kn.uni.eventnet.hyper.util.subsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GetSubsetFrequenciesTest {

	@TempDir
	Path dir;

	/** Maps the sorted actors of each row to its numbers. */
	private Map<String, double[]> read(String f, int k, String header) throws Exception {
		List<String> lines = Files.readAllLines(dir.resolve(f));
		assertEquals(header, lines.get(0));
		Map<String, double[]> m = new HashMap<>();
		for (String l : lines.subList(1, lines.size())) {
			String[] c = l.split(",");
			// Sorting the actor columns gives a key that doesn't depend on the order in which the
			// program writes them.
			String[] act = Arrays.copyOf(c, k);
			Arrays.sort(act);
			m.put(String.join("", act), Arrays.stream(c, k, c.length).mapToDouble(Double::parseDouble).toArray());
		}
		return m;
	}

	@Test
	void countsMonadsDyadsAndTriads() throws Exception {
		Path in = dir.resolve("in.csv");
		// Empty entries in the actor lists are ignored, so a||b holds a and b, and |b| holds only
		// b.
		Files.write(in, Arrays.asList("actors;p3;obs;p1;p2", "a|b|c;1;1;0.2;0.5", "a||b;0;0;0.5;0.5", "|b|;0;1;0.1;0"));
		GetSubsetFrequencies.main(new String[] { in.toString(), ";", "obs", "actors", "p1", "p2", "p3",
				dir.resolve("m").toString(), dir.resolve("d").toString(), dir.resolve("t").toString() });
		Map<String, double[]> m = read("m", 1, "act1,obs_freq,expected1,sdev1,expected2,sdev2,expected3,sdev3");
		assertEquals(3, m.size());
		// a is in the first two rows: observed 1+0 = 1; p1 sums to 0.7 with deviation
		// sqrt(0.2*0.8+0.5*0.5) = sqrt(0.41); p2 sums to 1 with sqrt(0.5); p3 gives 1+0 = 1 with
		// deviation 0.
		assertArrayEquals(new double[] { 1, 0.7, Math.sqrt(0.41), 1, Math.sqrt(0.5), 1, 0 }, m.get("a"), 1e-9);
		assertArrayEquals(new double[] { 2, 0.8, Math.sqrt(0.5), 1, Math.sqrt(0.5), 1, 0 }, m.get("b"), 1e-9);
		assertArrayEquals(new double[] { 1, 0.2, 0.4, 0.5, 0.5, 1, 0 }, m.get("c"), 1e-9);
		Map<String, double[]> d = read("d", 2, "act1,act2,obs_freq,expected1,sdev1,expected2,sdev2,expected3,sdev3");
		assertEquals(3, d.size());
		assertArrayEquals(new double[] { 1, 0.7, Math.sqrt(0.41), 1, Math.sqrt(0.5), 1, 0 }, d.get("ab"), 1e-9);
		assertArrayEquals(new double[] { 1, 0.2, 0.4, 0.5, 0.5, 1, 0 }, d.get("bc"), 1e-9);
		// The triad header puts all expected columns before the deviations, so these arrays have a
		// different layout from the monad and dyad ones.
		Map<String, double[]> t = read("t", 3, "act1,act2,act3,obs_freq,expected1,expected2,expected3,sdev1,sdev2,sdev3");
		assertEquals(1, t.size());
		assertArrayEquals(new double[] { 1, 0.2, 0.5, 1, 0.4, 0.5, 0 }, t.get("abc"), 1e-9);
		// a probability that is no number fails the run instead of ending it silently
		Files.write(in, Arrays.asList("actors;p3;obs;p1;p2", "a;x;1;0.2;0.5"));
		assertThrows(RuntimeException.class, () -> GetSubsetFrequencies.main(new String[] { in.toString(), ";", "obs",
				"actors", "p1", "p2", "p3", dir.resolve("m").toString(), dir.resolve("d").toString(), dir.resolve("t").toString() }));
	}
}
