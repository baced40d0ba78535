/*
 * Checks directed-hyperedge statistics, older statistic variants and dyad-level direction handling
 * against one small network built by network(). Each test rebuilds that network, so every expected
 * number comes from its node values nv and its two hyperedges h1 and h2. he() turns strings into
 * hyperedges with one node per character. Statistics are either evaluated directly with getValue
 * or registered on the network and read back by name.
 */
package kn.uni.eventnet.hyper.data.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventNetwork.DIRECTION;
import kn.uni.eventnet.hyper.data.EventNetwork.ENDPOINT;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.data.attr.Attribute.ATTRIBUTE_UPDATE_TYPE;
import kn.uni.eventnet.hyper.data.attr.DirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.attr.DyadLevelAttribute;
import kn.uni.eventnet.hyper.data.attr.NetworkAttribute;
import kn.uni.eventnet.hyper.data.attr.NodeLevelAttribute;
import kn.uni.eventnet.hyper.data.attr.UndirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.stat.dhe.*;
import kn.uni.eventnet.hyper.data.stat.old.dhe.*;
import kn.uni.eventnet.hyper.util.Pair;

class DirHyperedgeStatsTest {

	static final double EPS = 1e-9;
	static final ATTRIBUTE_UPDATE_TYPE INC = ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY;

	// nv: a=1 b=2 c=4 e=1 (d, f missing = 0); h1 = {a,b}->{c} value 3; h2 = {c}->{a,d} value 2 (first event)
	static EventNetwork network() {
		EventType t = new EventType("t", "S", "R", false), cov = new EventType("cov", null, null, false);
		EventNetwork n = new EventNetwork();
		Attribute nv = new NodeLevelAttribute(ATTRIBUTE_UPDATE_TYPE.SET_VALUE_TO, "nv", false);
		nv.addEventType(cov, null, null);
		Attribute[] atts = { nv, new NetworkAttribute(INC, "cnt", false), new DirHyperedgeAttribute(INC, "he", false),
				new UndirHyperedgeAttribute(INC, "he", false), new DyadLevelAttribute(INC, "dy", false) };
		// nv reacts only to cov events, which carry the node values; every other attribute is tied
		// to t only, so covariate events never count toward cnt, he or dy.
		for (Attribute a : atts) {
			if (a != nv) {
				a.addEventType(t, null, null);
			}
			n.addAttribute(a);
		}
		// Batches go in ascending time; in the t batches the events sharing an id make up one
		// hyperedge, giving h1 = {a,b}->{c} and h2 = {c}->{a,d}.
		n.processEvents(Arrays.asList(ev(cov, "a", null, 1, 1, null), ev(cov, "b", null, 1, 2, null),
				ev(cov, "c", null, 1, 4, null), ev(cov, "e", null, 1, 1, null)));
		n.processEvents(Arrays.asList(ev(t, "a", "c", 2, 3, "h1"), ev(t, "b", "c", 2, 3, "h1")));
		n.processEvents(Arrays.asList(ev(t, "c", "a", 3, 2, "h2"), ev(t, "c", "d", 3, 5, "h2")));
		return n;
	}

	static Event ev(EventType t, String s, String r, long time, double w, String id) {
		return new Event(t, s, r, time, w, id, false);
	}

	static DirHyperedge he(String src, String trg) {
		DirHyperedge h = new DirHyperedge();
		// Each character becomes one node name, and an empty string leaves that side empty, as
		// he("ab", "") relies on.
		for (char c : src.toCharArray()) {
			h.addSource("" + c);
		}
		for (char c : trg.toCharArray()) {
			h.addTarget("" + c);
		}
		return h;
	}

	@Test
	void dheStatisticsFollowEvents() {
		EventNetwork n = network();
		DirHyperedge h1 = he("ab", "c");
		n.addDirHyperedgeStatistic(new DirHyperedgeNetworkStatistic("net", "cnt"));
		// 13 is the sum of the four t event weights, 3+3+2+5, accumulated by cnt.
		assertEquals(13, n.getDirHyperedgeStatisticsValue("net", h1), EPS);
		// 7/3 is the mean of nv over a, b and c: (1+2+4)/3.
		assertEquals(7 / 3., new DirHyperedgeNodeStat("ns", "nv", 0, null, null).getValue(h1, n), EPS);
		// 2.5 matches averaging c=4 and a=1 with d left out; the line after next expects 0 when no
		// node has a value.
		assertEquals(2.5, new DirHyperedgeNodeStat("ns", "nv", 0, null, null).getValue(he("c", "ad"), n), EPS);
		assertEquals(1, new DirHyperedgeNodeStat("ns", "nv", 0, ENDPOINT.TARGET, null).getValue(he("c", "ad"), n), EPS);
		assertEquals(0, new DirHyperedgeNodeStat("ns", "nv", 0, null, null).getValue(he("d", "f"), n), EPS);
		// The expected repetitions equal h1's value 3 or h2's value 2; with ENDPOINT.SOURCE the
		// source set {c,a,d} holds exactly h2's nodes.
		assertEquals(3, new DirHyperedgeRepetition("r", "he", DIRECTION.OUT, null).getValue(h1, n), EPS);
		assertEquals(2, new DirHyperedgeRepetition("r", "he", DIRECTION.IN, null).getValue(he("ad", "c"), n), EPS);
		assertEquals(3, new DirHyperedgeRepetition("r", "he", DIRECTION.SYM, null).getValue(he("a", "cb"), n), EPS);
		assertEquals(2, new DirHyperedgeRepetition("r", "he", null, ENDPOINT.SOURCE).getValue(he("cad", "x"), n), EPS);
		assertEquals(3, new DirHyperedgeSize("s", null).getValue(h1, n), EPS);
		assertEquals(2, new DirHyperedgeSize("s", ENDPOINT.SOURCE).getValue(h1, n), EPS);
		SparseDirHyperedgeStatistic sn = new DirHyperedgeSparseNodeIDStatistic("sn", null, "net");
		// 13/3 spreads the network value 13 over h1's three nodes, and each sparse dimension
		// carries that same share.
		assertEquals(13 / 3., sn.getValue(h1, n), EPS);
		assertSparse(sn.getSparseDimValues(h1, n), 13 / 3., "a", "b", "c");
		SparseDirHyperedgeStatistic nb = new DirHyperedgeSparseNeighborIDStatistic("nb", "dy", ENDPOINT.SOURCE,
				DIRECTION.OUT, null);
		assertEquals(1, nb.getValue(h1, n), EPS);
		nb = new DirHyperedgeSparseNeighborIDStatistic("nb", "dy", ENDPOINT.TARGET, DIRECTION.SYM, "net");
		assertEquals(13 / 3., nb.getValue(h1, n), EPS);
		// The symmetric neighbours of the target c are a, b and d, as dyadDirections also checks,
		// so the value 13 is again split three ways.
		assertSparse(nb.getSparseDimValues(h1, n), 13 / 3., "a", "b", "d");
	}

	static void assertSparse(List<Pair<String, Double>> dims, double value, String... nodes) {
		HashMap<String, Double> m = new HashMap<String, Double>();
		for (Pair<String, Double> p : dims) {
			m.put(p.getFirst(), p.getSecond());
		}
		// The size check rejects extra dimensions, and the loop checks that each named node
		// carries the expected value.
		assertEquals(nodes.length, dims.size());
		for (String node : nodes) {
			assertEquals(value, m.get(node), EPS);
		}
	}

	@Test
	void oldStatisticsAndNaHandling() {
		EventNetwork n = network();
		DirHyperedgeStatistic cat = new DirHyperedgeSrcTrgCatCovarDiff("c", "nv", 0);
		DirHyperedgeStatistic diff = new DirHyperedgeSrcTrgCovarDiff("d", "nv", 0);
		DirHyperedgeStatistic frac = new DirHyperedgeSrcTrgCovarFracNonNA("f", "nv", 0);
		// The pairs a-c, a-e, b-c and b-e have nv 1/4, 1/1, 2/4 and 2/1; three of the four differ,
		// giving 0.75.
		assertEquals(0.75, cat.getValue(he("ab", "ce"), n), EPS);
		// d is NA: its pairs are skipped by the differences, counted as missing by frac
		DirHyperedge withNa = he("ad", "ce");
		// With d skipped, only a-c and a-e remain: one of the two differs (0.5), the mean absolute
		// difference is (3+0)/2 = 1.5, and 2 of the 4 pairs have both values (0.5).
		assertEquals(0.5, cat.getValue(withNa, n), EPS);
		assertEquals(1.5, diff.getValue(withNa, n), EPS);
		assertEquals(0.5, frac.getValue(withNa, n), EPS);
		for (DirHyperedgeStatistic s : new DirHyperedgeStatistic[] { cat, diff, frac }) {
			// An edge with no valued node, or one with an empty target side, yields 0 for all
			// three statistics.
			assertEquals(0, s.getValue(he("d", "f"), n), EPS);
			assertEquals(0, s.getValue(he("ab", ""), n), EPS);
		}
		assertEquals(1.5, new DirHyperedgeSubRepetitionAvg("r", "he", 1, 1).getValue(he("a", "cd"), n), EPS);
		assertEquals(0, new DirHyperedgeSubRepetitionAvg("r", "he", 2, 2).getValue(he("ab", "c"), n), EPS);
		// A sum of 4 with an average of 2 means two one-to-one sub-edges counted, one for each of
		// the sources a and d.
		assertEquals(4, new DirHyperedgeSubReciprocationSum("r", "he", 1, 1).getValue(he("ad", "c"), n), EPS);
		assertEquals(2, new DirHyperedgeSubReciprocationAvg("r", "he", 1, 1).getValue(he("ad", "c"), n), EPS);
		assertEquals(1, new DirHyperedgeSubReciprocationAvg("r", "he", 1, 1).getValue(he("ab", "c"), n), EPS);
	}

	@Test
	void dyadDirections() {
		EventNetwork n = network();
		DyadLevelAttribute dy = n.getDyadLevelAttribute("dy");
		OrderedDyad ac = new OrderedDyad("a", "c");
		// Entries are indexed by ordinal, so they follow DIRECTION's declaration order; with a->c
		// weighted 3 and c->a weighted 2 they read as out 3, in 2, sum 5, max 3, min 2, and
		// differences +1 and -1.
		double[] expected = { 3, 2, 5, 3, 2, 1, -1 };
		for (DIRECTION d : DIRECTION.values()) {
			assertEquals(expected[d.ordinal()], dy.getValue(ac, n, d), EPS, d.toString());
		}
		// a and b never share a t event, so even SYM gives 0.
		assertEquals(0, dy.getValue(new OrderedDyad("a", "b"), n, DIRECTION.SYM), EPS);
		// c sent to a and d and received from a and b; every combined direction gives the union
		// {a,b,d}.
		assertEquals(set("a", "d"), dy.getNonZeroNeighbors("c", DIRECTION.OUT));
		assertEquals(set("a", "b"), dy.getNonZeroNeighbors("c", DIRECTION.IN));
		for (DIRECTION d : Arrays.asList(DIRECTION.SYM, DIRECTION.SYM_MAX, DIRECTION.SYM_MIN, DIRECTION.DIFF_OUT,
				DIRECTION.DIFF_IN)) {
			assertEquals(set("a", "b", "d"), dy.getNonZeroNeighbors("c", d));
		}
		// An unknown node gives an empty set rather than an error.
		assertTrue(dy.getNonZeroNeighbors("x", DIRECTION.SYM).isEmpty());
	}

	static java.util.HashSet<String> set(String... s) {
		return new java.util.HashSet<String>(Arrays.asList(s));
	}
}
