/*
 * Runs both sparse-matrix converters on small CSV inputs in a temp directory and checks the three
 * files they write: responses with strata, observation/variable/value triplets, and variable
 * names. The matched-sample converter pairs an event with a non-event and writes their difference
 * under a random sign, so its tests accept either sign.
 */
package kn.uni.eventnet.hyper.util.glmnet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Convert2SparseMatrix4GlmNetTest {

	@TempDir
	Path dir;

	private List<String>[] run(boolean matched, String... rows) throws Exception {
		Path in = dir.resolve("in.csv");
		Files.write(in, Arrays.asList(rows));
		// The arguments are the input, the separator, the response prefix, the response, triplet
		// and name output paths, and the COMP: prefix.
		String[] args = { in.toString(), ",", "y:", dir.resolve("r").toString(), dir.resolve("m").toString(), dir.resolve("d").toString(), "COMP:" };
		if (matched)
			Convert2SparseMatrix4GlmNetMatchedSample.main(args);
		else
			Convert2SparseMatrix4GlmNet.main(args);
		@SuppressWarnings("unchecked")
		List<String>[] out = new List[3];
		for (int i = 0; i < 3; i++)
			out[i] = Files.readAllLines(dir.resolve("rmd".substring(i, i + 1)));
		return out;
	}

	@Test
	void writesResponseTripletsAndNames() throws Exception {
		List<String>[] o = run(false, "y:1,DENSE_STAT:rep:2.5,SPARSE_STAT:node_a:1,COMP:c:4,other:7",
				"y:0,DENSE_STAT:rep:1.25");
		// Indices are 1-based and variables are numbered in first-seen order. Names run up to the
		// last colon, and other:7, matching no prefix, gets no column.
		assertEquals(Arrays.asList("observed.y,strata.ind", "1.0,1", "0.0,1"), o[0]);
		assertEquals(Arrays.asList("obs.ind.i,var.ind.j,value.x", "1,1,2.5", "1,2,1", "1,3,4", "2,1,1.25"), o[1]);
		assertEquals(Arrays.asList("var.name", "DENSE_STAT:rep:", "SPARSE_STAT:node_a:", "COMP:c:"), o[2]);
	}

	@Test
	void skipsRowsWithoutResponseAndZeroValues() throws Exception {
		List<String>[] o = run(false, "y:0,DENSE_STAT:rep:0.5", "DENSE_STAT:rep:7,SPARSE_STAT:b:3", "y:x,DENSE_STAT:rep:8",
				"y:2,DENSE_STAT:rep:0,SPARSE_STAT:b:3");
		// Rows without a response, or with the non-numeric y:x, are dropped, and zero values get
		// no triplet; the leading non-event keeps stratum 0 while the 2.0 row gets 1.
		assertEquals(Arrays.asList("observed.y,strata.ind", "0.0,0", "2.0,1"), o[0]);
		assertEquals(Arrays.asList("obs.ind.i,var.ind.j,value.x", "1,1,0.5", "2,2,3"), o[1]);
		assertEquals(3, o[2].size());
	}

	// the sign is drawn per observation: repeat so a sign mismatch shows
	@Test
	void matchedSampleWritesSignedDifference() throws Exception {
		for (int i = 0; i < 10; i++) {
			List<String>[] o = run(true, "y:1,DENSE_STAT:rep:2.5,SPARSE_STAT:node_a:1", "y:0,DENSE_STAT:rep:1,SPARSE_STAT:node_b:2");
			assertEquals(Arrays.asList("var.name", "DENSE_STAT:rep:", "SPARSE_STAT:node_a:", "SPARSE_STAT:node_b:"), o[2]);
			assertEquals(2, o[0].size());
			boolean neg = o[0].get(1).equals("-1,1");
			assertTrue(neg || o[0].get(1).equals("1,1"), o[0].get(1));
			String p = neg ? "-" : "", n = neg ? "" : "-";
			// The differences are event minus non-event: rep 2.5-1 = 1.5, node_a 1-0 = 1, node_b
			// 0-2 = -2, and all are flipped when the response is -1.
			assertEquals(new HashSet<>(Arrays.asList("1,1," + p + "1.5", "1,2," + p + "1", "1,3," + n + "2")),
					new HashSet<>(o[1].subList(1, o[1].size())));
		}
	}

	// a non-event before the first event has no event to pair with
	@Test
	void matchedSampleUsesOnlyFirstNonEventAfterLastEvent() throws Exception {
		List<String>[] o = run(true, "y:0,DENSE_STAT:rep:7", "y:2,DENSE_STAT:rep:4", "y:3,SPARSE_STAT:a:2",
				"y:0,SPARSE_STAT:a:0.5", "y:0,SPARSE_STAT:a:9,DENSE_STAT:rep:9");
		assertEquals(2, o[0].size());
		boolean neg = o[0].get(1).startsWith("-");
		// Of the two events only the last, y:3, is paired, with the a:0.5 row: a gives 2-0.5 =
		// 1.5, rep is in neither row and gets no triplet, and the later non-event is ignored.
		assertEquals((neg ? "-" : "") + "3,1", o[0].get(1));
		assertEquals(Arrays.asList("obs.ind.i,var.ind.j,value.x", "1,2," + (neg ? "-" : "") + "1.5"), o[1]);
	}
}
