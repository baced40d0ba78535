/*
 * Tests the observation generators that create builds from an ObservationConfiguration: dyadic,
 * node-level and undirected hyperedge ones. Each run uses a fresh history from net(), and check
 * expects the observed items first in event order, then non-events from a candidate set. The tests
 * vary subsequence bounds, sampling, case-control counts, attribute and node-set conditions,
 * loops, endpoints, refused events and forced decay updates.
 */
package kn.uni.eventnet.hyper.data.obs;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kn.uni.eventnet.hyper.config.ObservationConfiguration;
import kn.uni.eventnet.hyper.data.*;
import kn.uni.eventnet.hyper.data.attr.*;
import kn.uni.eventnet.hyper.data.attr.Attribute.ATTRIBUTE_UPDATE_TYPE;
import kn.uni.eventnet.hyper.util.Pair;

class ObservationGeneratorsTest {
	/**
	 * ALL lists the six history nodes.
	 */
	static final String DY = "DEFAULT_DYADIC_OBS", NL = "NODE_LEVEL_OBS", DU = "DEFAULT_UHE_OBS", CS = "COND_SIZE_UHE_OBS", ALL = "axbycz";
	/**
	 * T has node sets S and R and admits loops; F only feeds na; U is given to no configuration.
	 */
	static final EventType T = new EventType("t", "S", "R", true), F = new EventType("f", null, null, true),
			U = new EventType("u", null, null, true);

	/**
	 * Events sharing an id form one hyperevent; empty marks an empty time-unit event.
	 */
	static Event ev(EventType type, String s, String t, long time, String id, boolean empty) {
		return new Event(type, s, t, time, 1, id, empty);
	}

	static Event ev(String s, String t) {
		return ev(T, s, t, 1, null, false);
	}

	/**
	 * Each character becomes one node, so "axb" gives {a,x,b}.
	 */
	static UndirHyperedge h(String nodes) {
		UndirHyperedge r = new UndirHyperedge();
		for (char c : nodes.toCharArray())
			r.add("" + c);
		return r;
	}

	/**
	 * Space-separated two-character tokens, so "ay bx" gives (a,y) and (b,x); node-level
	 * observations appear as loops such as "aa".
	 */
	static List<OrderedDyad> ds(String pairs) {
		List<OrderedDyad> r = new ArrayList<OrderedDyad>();
		for (String p : pairs.split(" "))
			r.add(new OrderedDyad(p.substring(0, 1), p.substring(1)));
		return r;
	}

	/**
	 * cross("ab", "xy") gives ax, ay, bx, by.
	 */
	static List<OrderedDyad> cross(String sources, String targets) {
		List<OrderedDyad> r = new ArrayList<OrderedDyad>();
		for (char s : sources.toCharArray())
			for (char t : targets.toCharArray())
				r.add(new OrderedDyad("" + s, "" + t));
		return r;
	}

	// history a->x, b->y, c->z (S={a,b,c}, R={x,y,z}); na non-zero on a, x; da and ha on the three events
	static EventNetwork net() {
		EventNetwork n = new EventNetwork();
		Attribute na = new NodeLevelAttribute(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY, "na", false);
		Attribute da = new DyadLevelAttribute(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY, "da", false);
		Attribute ha = new UndirHyperedgeAttribute(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY, "ha", false);
		na.addEventType(F, null, null);
		da.addEventType(T, null, null);
		ha.addEventType(T, null, null);
		n.addAttribute(na);
		n.addAttribute(da);
		n.addAttribute(ha);
		for (Event e : asList(ev("a", "x"), ev("b", "y"), ev("c", "z"), ev(F, "a", null, 0, null, false), ev(F, "x", null, 0, null, false)))
			n.processEvents(asList(e));
		return n;
	}

	// nonEvents < 0: no case-control sampling
	static ObservationConfiguration oc(String type, int nonEvents) {
		ObservationConfiguration c = new ObservationConfiguration();
		c.setObservationName("obs-" + type);
		c.setObservationTypeName(type);
		c.setApplyCaseControlSampling(nonEvents >= 0);
		c.setNumberOfNonEvents(nonEvents);
		c.setNonEventsArePerObservedEvent(false);
		return c;
	}

	static LinkedHashSet<OrderedDyad> obs(ObservationConfiguration c, Event... es) {
		// A fresh history for every call keeps one generator run from affecting the next.
		return ObservationGenerator.create(c).getObservations(new LinkedList<Event>(asList(es)), net());
	}

	static LinkedList<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> uobs(ObservationConfiguration c, Event... es) {
		return UndirHyperedgeObservationGenerator.create(c).getObservations(new LinkedList<Event>(asList(es)), net());
	}

	// observed hyperedges, then the non-events
	static List<UndirHyperedge> uh(Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>> p) {
		List<UndirHyperedge> r = new ArrayList<UndirHyperedge>();
		for (UndirHyperevent e : p.getFirst())
			r.add(e.getHyperedge());
		r.addAll(p.getSecond());
		return r;
	}

	// r holds obs first, then non-events from cands that are not observed: all of cands if max < 0, else at most max
	static void check(Collection<?> r, List<?> obs, Collection<?> cands, int max) {
		List<Object> l = new ArrayList<Object>(r);
		assertEquals(obs, l.subList(0, obs.size()));
		List<Object> ne = l.subList(obs.size(), l.size());
		for (Object o : ne)
			assertTrue(cands.contains(o) && !obs.contains(o), "" + o);
		// With max < 0 every candidate must appear, observed or not.
		assertTrue(max < 0 ? l.containsAll(cands) : ne.size() <= max, "" + l);
	}

	@Test
	void undirHyperedgeGeneratorsFromCreate() {
		Event e1 = ev(T, "a", "x", 1, "h", false), e2 = ev(T, "a", "b", 1, "h", false);
		UndirHyperedge axb = h("axb");
		List<UndirHyperedge> r = uh(uobs(oc(DU, -1), e1, e2).getFirst());
		assertEquals(axb, r.get(0));
		// Without sampling all 63 = 2^6 - 1 non-empty subsets of the six nodes come back, each
		// once, the observed {a,x,b} first.
		assertEquals(63, new HashSet<UndirHyperedge>(r).size());
		assertEquals(63, r.size());
		r = uh(uobs(oc(CS, -1), e1, e2).getFirst());
		assertEquals(axb, r.get(0));
		// The size-conditioned generator gives 20 distinct sets, all of size 3, which is every
		// three-node subset of six.
		assertEquals(20, new HashSet<UndirHyperedge>(r).size());
		for (UndirHyperedge ne : r)
			assertEquals(3, ne.size());
		ObservationConfiguration c = oc("PERTURB_UHE_OBS", 5);
		c.setNumSteps(1);
		c.setSwap(true);
		r = uh(uobs(c, e1, e2).getFirst());
		assertEquals(axb, r.get(0));
		assertTrue(r.size() > 1 && r.size() <= 6);
		for (UndirHyperedge ne : r.subList(1, r.size())) {
			// Each non-event keeps exactly one node outside {a,x,b}, and at most 5 are drawn.
			ne.removeAll(axb.participants());
			assertEquals(1, ne.size());
		}
	}

	@Test
	void dyadicAndNodeLevelGeneratorsFromCreate() {
		ObservationConfiguration c = oc(DY, -1);
		c.addEventType(T.clone());
		// With T's node sets the candidates are all nine S×R pairs; with the source endpoint the
		// node-level ones are a, b and c.
		check(obs(c, ev("a", "y")), ds("ay"), cross("abc", "xyz"), -1);
		c = oc(NL, -1);
		c.addEventType(T.clone());
		c.setEndpoint(EventNetwork.ENDPOINT.SOURCE);
		check(obs(c, ev("a", "y")), ds("aa"), ds("aa bb cc"), -1);
	}

	@Test
	void subsequenceIsHalfOpenOnTimePoint() {
		Event[] es = { ev(T, "a", "x", 9, null, false), ev(T, "b", "y", 10, null, false), ev(T, "c", "z", 19, null, false),
				ev(T, "a", "y", 20, null, false) };
		ObservationConfiguration[] cs = { oc(DY, 0), oc(NL, 0), oc(DU, 0) };
		for (ObservationConfiguration c : cs) {
			c.setRestrictToSubsequence(true);
			c.setSubsequenceStart(10);
			c.setSubsequenceEnd(20);
			c.setSubsequenceTimeScaleType(EventIterator.TIME_SCALE_TYPE.TIME_POINT);
			c.setEndpoint(EventNetwork.ENDPOINT.SOURCE);
		}
		// The window [10,20) keeps the events at 10 and 19 and drops those at 9 and 20.
		check(obs(cs[0], es), ds("by cz"), ds("by cz"), -1);
		check(obs(cs[1], es), ds("bb cc"), ds("bb cc"), -1);
		assertEquals(asList(h("by"), h("cz")), uh(uobs(cs[2], es).getFirst()));
	}

	@Test
	void samplingOfObservedEventsAndEmptyResult() {
		for (double p : new double[] { 0, 1 }) {
			ObservationConfiguration[] cs = { oc(DY, 3), oc(NL, 3), oc(DU, 3) };
			for (ObservationConfiguration c : cs) {
				c.setApplySamplingFromObservedEvents(true);
				c.setProbabilityToSampleObservedEvents(p);
			}
			LinkedHashSet<OrderedDyad> dy = obs(cs[0], ev("a", "x"), ev("b", "y")), nl = obs(cs[1], ev("a", "x"), ev("b", "y"));
			List<UndirHyperedge> du = uh(uobs(cs[2], ev("a", "x"), ev("b", "y")).getFirst());
			if (p == 0) {
				assertTrue(dy.isEmpty() && nl.isEmpty() && du.isEmpty());
			} else {
				// With no event type or node sets the dyadic candidates span all 36 pairs; with no
				// endpoint the node-level generator observes both ends.
				check(dy, ds("ax by"), cross(ALL, ALL), 3);
				check(nl, ds("aa xx bb yy"), ds("aa xx bb yy cc zz"), 3);
				assertEquals(asList(h("ax"), h("by")), du.subList(0, 2));
				assertTrue(du.size() <= 5);
			}
		}
	}

	@Test
	void caseControlCountsPerObservedEventOrInTotal() {
		for (String type : new String[] { DY, NL }) {
			ObservationConfiguration c = oc(type, 3);
			c.setGenerateObservationsOnEmptyTimeUnitEvents(true);
			// With no events but generation on empty time units, a total of 3 gives one to three
			// non-events; per observed event it gives none.
			int n = obs(c).size();
			assertTrue(n >= 1 && n <= 3, type + n);
			c.setNonEventsArePerObservedEvent(true);
			assertEquals(0, obs(c).size());
			c.setNumberOfNonEvents(1);
			if (DY.equals(type))
				check(obs(c, ev("a", "x"), ev("b", "y")), ds("ax by"), cross(ALL, ALL), 2);
			else
				check(obs(c, ev("a", "y")), ds("aa yy"), ds("aa yy bb cc xx zz"), 2);
		}
		ObservationConfiguration c = oc(DU, 1);
		c.setNonEventsArePerObservedEvent(true);
		// x-a is the same undirected hyperedge as a-x, so ax is observed twice; candidates come
		// from an unsampled run.
		check(uh(uobs(c, ev("a", "x"), ev("b", "y"), ev("x", "a")).getFirst()), asList(h("ax"), h("by"), h("ax")),
				uh(uobs(oc(DU, -1), ev("a", "x"), ev("b", "y")).getFirst()), 2);
		c.setGenerateObservationsOnEmptyTimeUnitEvents(true);
		assertTrue(uh(uobs(c).getFirst()).isEmpty());
	}

	@Test
	void dyadicConditionsNodeSetsAndLoops() {
		ObservationConfiguration c = oc(DY, -1);
		c.setSourceIsNonZeroOnAttrName("na");
		c.setTargetIsNonZeroOnAttrName("na");
		// Only a and x are non-zero on na, so b-x and a-y are refused and candidates use a or x at
		// both ends.
		check(obs(c, ev("b", "x"), ev("a", "y"), ev("a", "x")), ds("ax"), cross("ax", "ax"), -1);
		for (int n : new int[] { -1, 5 }) {
			c = oc(DY, n);
			c.setDyadIsNonZeroOnAttrName("da");
			// da is non-zero on the three history dyads, so a-y is refused and by, cz remain as
			// candidates.
			check(obs(c, ev("a", "y"), ev("a", "x")), ds("ax"), ds("by cz"), n);
		}
		c.setTargetNodeSetName("S");
		check(obs(c, ev("a", "x")), ds("ax"), ds("ax"), -1);
		c = oc(DY, -1);
		c.setSourceNodeSetName("R");
		c.setTargetNodeSetName("S");
		check(obs(c, ev("b", "y")), ds("by"), cross("xyz", "abc"), -1);
		c = oc(DY, -1);
		c.setConditionOnSource(true);
		c.setConditionOnTarget(true);
		// Conditioning on both ends limits candidates to the sources and targets of the current
		// events.
		check(obs(c, ev("a", "y"), ev("b", "x")), ds("ay bx"), cross("ab", "xy"), -1);
		List<OrderedDyad> noLoops = cross(ALL, ALL);
		noLoops.removeAll(ds("aa bb cc xx yy zz"));
		for (int n : new int[] { -1, 20 }) {
			c = oc(DY, n);
			c.setExcludeLoops(true);
			// The loop a-a is refused and the 30 non-loop pairs are candidates.
			check(obs(c, ev("a", "a"), ev("a", "x")), ds("ax"), noLoops, n);
		}
	}

	@Test
	void nodeLevelConditionsNodeSetsAndEndpoints() {
		ObservationConfiguration c = oc(NL, -1);
		c.setNodeIsNonZeroOnAttrName("na");
		// b-y is refused; for a-y only a passes, and x is the one other candidate.
		check(obs(c, ev("b", "y"), ev("a", "y")), ds("aa"), ds("aa xx"), -1);
		c = oc(NL, -1);
		c.setNodeSetName("R");
		c.setEndpoint(EventNetwork.ENDPOINT.SOURCE);
		// The node set R decides the candidates even though the observed node a is a source in S.
		check(obs(c, ev("a", "y")), ds("aa"), ds("xx yy zz"), -1);
		c = oc(NL, -1);
		c.addEventType(T.clone());
		c.setEndpoint(EventNetwork.ENDPOINT.TARGET);
		check(obs(c, ev("a", "y")), ds("yy"), ds("xx yy zz"), -1);
		c.setEndpoint(null);
		check(obs(c, ev("a", "y")), ds("aa yy"), ds("aa bb cc xx yy zz"), -1);
		c.setConditionOnNode(true);
		check(obs(c, ev("a", "y")), ds("aa yy"), ds("aa yy"), -1);
	}

	@Test
	void undirHyperedgeConditionsAndSizes() {
		ObservationConfiguration c = oc(DU, 3);
		c.setNodeIsNonZeroOnAttrName("na");
		check(uh(uobs(c, ev("b", "y"), ev("a", "x")).getFirst()), asList(h("ax")), asList(h("a"), h("x")), 3);
		c = oc(DU, -1);
		c.setHyperedgeIsNonZeroOnAttrName("ha");
		check(uh(uobs(c, ev("a", "y"), ev("a", "x")).getFirst()), asList(h("ax")), asList(h("by"), h("cz")), -1);
		// The first three events share id h and form one six-node hyperedge with no other size-6
		// candidate; y-z gets a second pair with size-2 non-events.
		List<Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>>> ps = uobs(oc(CS, 2), ev(T, "a", "x", 1, "h", false),
				ev(T, "b", "y", 1, "h", false), ev(T, "c", "z", 1, "h", false), ev("y", "z"));
		assertEquals(2, ps.size());
		assertEquals(asList(h(ALL)), uh(ps.get(0)));
		List<UndirHyperedge> r = uh(ps.get(1));
		assertTrue(r.size() <= 3 && !ps.get(1).getSecond().contains(h("yz")));
		assertEquals(h("yz"), r.get(0));
		for (UndirHyperedge ne : r)
			assertEquals(2, ne.size());
	}

	@Test
	void emptyTimeUnitEventsAndUnacceptedTypesAreRefused() {
		Event[] es = { ev(T, "a", "x", 1, null, true), ev(U, "a", "y", 1, null, false), ev("c", "z"), ev("b", "") };
		ObservationConfiguration[] cs = { oc(DY, 0), oc(NL, 0), oc(DU, 0) };
		for (ObservationConfiguration c : cs)
			c.addEventType(T.clone());
		// The empty time-unit event and the U event are refused by all three; the b event is
		// dropped by the dyadic generator but gives bb and {b} in the others.
		check(obs(cs[0], es), ds("cz"), ds("cz"), -1);
		check(obs(cs[1], es), ds("cc zz bb"), ds("cc zz bb"), -1);
		assertEquals(asList(h("cz"), h("b")), uh(uobs(cs[2], es).getFirst()));
	}

	@Test
	void decayedConditionAttributeIsScheduledAndUpdatedBeforeCandidates() {
		EventNetwork n = net();
		n.getNodeLevelAttribute("na").setDecay(0.5, EventIterator.TIME_SCALE_TYPE.TIME_POINT);
		n.processEvents(asList(ev(T, "c", "z", 100, null, false)));
		ObservationConfiguration c = oc(NL, -1);
		c.setNodeIsNonZeroOnAttrName("na");
		ObservationGenerator g = ObservationGenerator.create(c);
		// na is listed for a forced decay update because the condition uses it; the run then
		// yields aa with no other candidate, unlike the undecayed case where x was one.
		assertEquals(asList(n.getNodeLevelAttribute("na")), g.getAttributesScheduledForForcedDecayUpdate(n));
		check(g.getObservations(new LinkedList<Event>(asList(ev(T, "a", "y", 100, null, false))), n), ds("aa"), ds("aa"), -1);
		c = oc(DY, -1);
		c.setSourceIsNonZeroOnAttrName("na");
		c.setDyadIsNonZeroOnAttrName("da");
		// Only na is listed, not da, which has no decay set.
		assertEquals(asList(n.getNodeLevelAttribute("na")), ObservationGenerator.create(c).getAttributesScheduledForForcedDecayUpdate(n));
	}
}
