/*
 * Checks how attributes of an event network change as events are processed: values computed per
 * directed hyperevent, decay with later pruning of non-zero sets, set versus increment updates
 * with event-value functions, and which events an attribute ignores. Each test builds a fresh
 * network, registers attributes through add, feeds event lists to processEvents and reads the
 * values back.
 */
package kn.uni.eventnet.hyper.data.attr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventIterator.TIME_SCALE_TYPE;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventNetwork.DIRECTION;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.UndirHyperedge;
import kn.uni.eventnet.hyper.data.attr.Attribute.ATTRIBUTE_UPDATE_TYPE;
import kn.uni.eventnet.hyper.data.attr.old.DyadLevelAttributeFromDirHypereventSrc;
import kn.uni.eventnet.hyper.data.attr.old.DyadLevelAttributeFromDirHypereventTrg;

class AttributeEventsTest {

	static final double EPS = 1e-9;
	static final ATTRIBUTE_UPDATE_TYPE INC = ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY;
	static final ATTRIBUTE_UPDATE_TYPE SET = ATTRIBUTE_UPDATE_TYPE.SET_VALUE_TO;
	/**
	 * Has no node sets and does not admit loops, which the filter test relies on.
	 */
	static final EventType T = new EventType("t", null, null, false);

	/**
	 * The last Event argument marks an empty time-unit event; only the filter test sets it.
	 */
	static Event ev(EventType t, String s, String r, long time, double w, String id) {
		return new Event(t, s, r, time, w, id, false);
	}

	/**
	 * Registers the type with no time scale and no functions, then adds the attribute; the generic
	 * return keeps the subclass type for calls such as setNodeAttrName.
	 */
	static <A extends Attribute> A add(EventNetwork n, A a, EventType t) {
		a.addEventType(t, null, null);
		n.addAttribute(a);
		return a;
	}

	static double sym(EventNetwork n, String attr, String u, String v) {
		return n.getDyadLevelAttribute(attr).getValue(new OrderedDyad(u, v), n, DIRECTION.SYM);
	}

	@Test
	void pDegreeAndOldDyadAttributesPerHyperevent() {
		EventNetwork n = new EventNetwork();
		EventType cov = new EventType("cov", null, null, false);
		add(n, new NodeLevelAttribute(SET, "nv", false), cov);
		UndirHyperedgePDegreeAttribute p = add(n, new UndirHyperedgePDegreeAttribute(INC, "p", false, 2, null), T);
		DyadLevelAttributeFromDirHypereventSrc src = add(n, new DyadLevelAttributeFromDirHypereventSrc(INC, "src", false), T);
		DyadLevelAttributeFromDirHypereventTrg trg = add(n, new DyadLevelAttributeFromDirHypereventTrg(INC, "trg", false), T);
		add(n, new DyadLevelAttributeFromDirHypereventSrc(INC, "src1", false), T);
		src.setNodeAttrName("nv");
		trg.setNodeAttrName("nv");
		String[] nodes = { "a", "b", "c", "d", "x", "y" };
		// Node i gets covariate 2^i, so a=1, b=2, c=4, d=8, x=16, y=32, and each later sum shows
		// which nodes entered it.
		for (int i = 0; i < nodes.length; i++) {
			n.processEvents(Arrays.asList(ev(cov, nodes[i], null, 0, 1 << i, null)));
		}
		// two hyperevents in one list: h1 = {a,b}->{x} weight 2, h2 = {c,d}->{y} weight 3
		n.processEvents(Arrays.asList(ev(T, "a", "x", 1, 2, "h1"), ev(T, "b", "x", 1, 9, "h1"),
				ev(T, "c", "y", 1, 3, "h2"), ev(T, "d", "y", 1, 9, "h2")));
		// For h1 the pair (a,b) gets 2 times (a+x)+(b+x) = 2*35 = 70; the weight 9 of the second
		// events plays no part.
		assertEquals(2 * (1 + 16 + 2 + 16), sym(n, "src", "a", "b"), EPS);
		assertEquals(3 * (4 + 32 + 8 + 32), sym(n, "src", "c", "d"), EPS);
		assertEquals(2, sym(n, "src1", "a", "b"), EPS);
		assertEquals(0, sym(n, "src", "a", "c"), EPS);
		// Pairs inside h1 or h2, a source with its target included, get that hyperevent's weight;
		// a and c never share one.
		assertEquals(2, pValue(p, "a", "b"), EPS);
		assertEquals(2, pValue(p, "b", "x"), EPS);
		assertEquals(3, pValue(p, "d", "y"), EPS);
		assertEquals(0, pValue(p, "a", "c"), EPS);
		// targets: h3 = {a}->{x,y} weight 2, h4 = {b}->{c,d} weight 3
		n.processEvents(Arrays.asList(ev(T, "a", "x", 2, 2, "h3"), ev(T, "a", "y", 2, 2, "h3"),
				ev(T, "b", "c", 2, 3, "h4"), ev(T, "b", "d", 2, 3, "h4")));
		// For h3 the target pair (x,y) gets 2 times (a+x)+(a+y) = 100; for h4, (c,d) gets 3 times
		// (b+c)+(b+d) = 48.
		assertEquals(2 * (1 + 16 + 1 + 32), sym(n, "trg", "x", "y"), EPS);
		assertEquals(3 * (2 + 4 + 2 + 8), sym(n, "trg", "c", "d"), EPS);
		assertEquals(4, pValue(p, "a", "x"), EPS);
	}

	static double pValue(UndirHyperedgeAttribute p, String u, String v) {
		UndirHyperedge h = new UndirHyperedge();
		h.add(u);
		h.add(v);
		return p.getValue(h);
	}

	@Test
	void decayShrinksValuesAndNonZeroSets() {
		EventNetwork n = new EventNetwork();
		NodeLevelAttribute nv = add(n, new NodeLevelAttribute(INC, "nv", false), T);
		DirHyperedgeAttribute he = add(n, new DirHyperedgeAttribute(INC, "he", false), T);
		nv.setDecay(0.5, TIME_SCALE_TYPE.TIME_POINT);
		he.setDecay(0.5, TIME_SCALE_TYPE.TIME_POINT);
		n.processEvents(Arrays.asList(ev(T, "a", "x", 0, 8, null)));
		n.processEvents(Arrays.asList(ev(T, "b", "y", 3, 1, null)));
		// a received 8 at time 0 and reads 1 at time 3, that is 8 halved three times.
		assertEquals(1, nv.getValue("a"), EPS);
		n.processEvents(Arrays.asList(ev(T, "b", "y", 40, 1, null)));
		// At time 40 a is almost zero yet still counted non-zero until
		// doForcedAttributeDecayUpdates prunes it; b keeps about 1 from its latest event.
		assertTrue(nv.getValue("a") < 1e-10);
		assertEquals(2, nv.getNonZeroNodes().size());
		n.doForcedAttributeDecayUpdates();
		assertEquals(1, nv.getNonZeroNodes().size());
		assertEquals("b", nv.getNonZeroNodes().get(0));
		assertTrue(he.getNonZeroOutHyperedges("a").isEmpty());
		assertEquals(1, he.getNonZeroInHyperedges("y").size());
	}

	@Test
	void setVersusIncrementAndEventValue() {
		EventNetwork n = new EventNetwork();
		EventType t2 = new EventType("t2", null, null, false);
		DyadLevelAttribute set = add(n, new DyadLevelAttribute(SET, "set", false), T);
		DyadLevelAttribute inc = add(n, new DyadLevelAttribute(INC, "inc", false), T);
		Function plus1 = x -> x + 1, times10 = x -> x * 10;
		inc.addEventType(t2, TIME_SCALE_TYPE.TIME_POINT, Arrays.asList(plus1, times10));
		OrderedDyad xy = new OrderedDyad("x", "y");
		// Within one list the set attribute keeps the last weight 2 and the increment attribute
		// sums 1 + 2.
		n.processEvents(Arrays.asList(ev(T, "x", "y", 1, 1, null), ev(T, "x", "y", 1, 2, null)));
		assertEquals(2, set.getValue(xy, n, DIRECTION.OUT), EPS);
		assertEquals(3, inc.getValue(xy, n, DIRECTION.OUT), EPS);
		n.processEvents(Arrays.asList(ev(T, "x", "y", 2, 4, null), ev(t2, "x", "y", 5, 100, null)));
		assertEquals(4, set.getValue(xy, n, DIRECTION.OUT), EPS);
		// The t2 event adds 60 = (5 + 1) * 10: the functions run in list order on its time 5, and
		// its weight 100 is not used.
		assertEquals(3 + 4 + 60, inc.getValue(xy, n, DIRECTION.OUT), EPS);
		n.processEvents(Arrays.asList(ev(T, "x", "y", 3, 0, null)));
		assertEquals(0, set.getValue(xy, n, DIRECTION.OUT), EPS);
		assertFalse(set.getNonZeroNeighbors("x", DIRECTION.OUT).contains("y"));
	}

	@Test
	void eventFilters() {
		EventNetwork n = new EventNetwork();
		EventType loops = new EventType("loops", null, null, true), other = new EventType("o", null, null, false);
		NetworkAttribute skipEmpty = add(n, new NetworkAttribute(INC, "skip", false), T);
		NetworkAttribute withEmpty = add(n, new NetworkAttribute(INC, "with", true), T);
		DyadLevelAttribute dy = add(n, new DyadLevelAttribute(INC, "dy", false), T);
		dy.addEventType(loops, null, null);
		// Weights are powers of two so each sum shows which events counted.
		n.processEvents(Arrays.asList(new Event(T, "a", "b", 1, 1, null, true), ev(other, "a", "b", 1, 2, null),
				ev(T, "a", "a", 1, 4, null), ev(loops, "a", "a", 1, 8, null), ev(T, "a", "b", 1, 16, null)));
		// Only 16 counts: the empty event (1) is skipped, type o (2) is not registered, T does not
		// admit the loop (4), and the loops type (8) is registered only for dy; withEmpty adds the
		// empty event's 1.
		assertEquals(16, skipEmpty.getValue(), EPS);
		assertEquals(17, withEmpty.getValue(), EPS);
		assertEquals(16, dy.getValue(new OrderedDyad("a", "b"), n, DIRECTION.OUT), EPS);
		assertEquals(8, dy.getValue(new OrderedDyad("a", "a"), n, DIRECTION.OUT), EPS);
		assertTrue(n.getNodes().contains("a") && n.getNodes().size() == 2);
	}
}
