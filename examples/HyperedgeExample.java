import java.util.HashSet;
import java.util.LinkedList;

import kn.uni.eventnet.hyper.config.ObservationConfiguration;
import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.EventType;
import kn.uni.eventnet.hyper.data.UndirHyperedge;
import kn.uni.eventnet.hyper.data.UndirHyperevent;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.data.attr.DirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.attr.NodeLevelAttribute;
import kn.uni.eventnet.hyper.data.attr.UndirHyperedgeAttribute;
import kn.uni.eventnet.hyper.data.obs.UndirHyperedgeObservationGenerator;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeNodeStat;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeRepetition;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeSize;
import kn.uni.eventnet.hyper.data.stat.dhe.DirHyperedgeStatistic;
import kn.uni.eventnet.hyper.util.Pair;

/**
 * Uses the library as a caller does: builds an event network with attributes, feeds hyperevents
 * (one interval id per hyperevent), draws observations for the next events and prints the values
 * of a few directed hyperedge statistics. Run after the build with
 * java -cp target/eventnet-hyper.jar examples/HyperedgeExample.java
 */
public class HyperedgeExample {

	public static void main(String[] args) {
		// No source or target node set, and loops are not admitted.
		EventType mail = new EventType("mail", null, null, false);
		Attribute.ATTRIBUTE_UPDATE_TYPE incr = Attribute.ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY;
		// the same name on two levels: the repetition statistic reads both
		UndirHyperedgeAttribute undir = new UndirHyperedgeAttribute(incr, "shared", false);
		DirHyperedgeAttribute dir = new DirHyperedgeAttribute(incr, "shared", false);
		NodeLevelAttribute sent = new NodeLevelAttribute(incr, "sent", false);
		EventNetwork network = new EventNetwork();
		// Each attribute is bound to the event type and added to the network before the first
		// hyperevent is processed.
		for (Attribute attr : new Attribute[] { undir, dir, sent }) {
			attr.addEventType(mail, null, null);
			network.addAttribute(attr);
		}

		// alice mails bob and carol twice, bob mails carol once
		network.processEvents(hyperevent(mail, 1, "m1", "alice", "bob", "carol"));
		// Each hyperevent gets its own interval id. The events of one hyperevent share it, which
		// is what groups them.
		network.processEvents(hyperevent(mail, 2, "m2", "bob", "carol"));
		network.processEvents(hyperevent(mail, 3, "m3", "alice", "bob", "carol"));

		ObservationConfiguration oc = new ObservationConfiguration();
		oc.setObservationName("mails");
		oc.setObservationTypeName("DEFAULT_UHE_OBS");
		oc.addEventType(mail);
		oc.setNumberOfNonEvents(2);
		UndirHyperedgeObservationGenerator generator = UndirHyperedgeObservationGenerator.create(oc);

		// the next event, observed before it is processed: carol mails dave; each observed event
		// gets two sampled non-events
		LinkedList<Event> next = hyperevent(mail, 4, "m4", "carol", "dave");
		// In each pair, the first element holds the observed hyperevents and the second holds the
		// sampled non-event hyperedges. The sample draws on the shared random source, so the
		// non-events can differ from run to run.
		for (Pair<LinkedList<UndirHyperevent>, HashSet<UndirHyperedge>> obs : generator.getObservations(next, network)) {
			for (UndirHyperevent e : obs.getFirst()) {
				System.out.println("observed: " + e.getHyperedge().participants());
			}
			for (UndirHyperedge nonEvent : obs.getSecond()) {
				System.out.println("non-event: " + nonEvent.participants());
			}
		}

		// This is the hyperedge of m1 and m3. m2 has another source.
		DirHyperedge hyed = new DirHyperedge();
		hyed.addSource("alice");
		hyed.addTarget("bob");
		hyed.addTarget("carol");
		DirHyperedgeStatistic[] stats = new DirHyperedgeStatistic[] {
				new DirHyperedgeRepetition("repetition out", "shared", EventNetwork.DIRECTION.OUT, null),
				new DirHyperedgeRepetition("repetition in", "shared", EventNetwork.DIRECTION.IN, null),
				new DirHyperedgeRepetition("repetition sym", "shared", EventNetwork.DIRECTION.SYM, null),
				new DirHyperedgeSize("size", null),
				new DirHyperedgeNodeStat("targets' average mails sent", "sent", -1.0, EventNetwork.ENDPOINT.TARGET, null) };
		System.out.println("statistics of " + hyed.sources() + " -> " + hyed.targets() + ":");
		for (DirHyperedgeStatistic stat : stats) {
			// The network holds only m1 to m3, because next was never passed to processEvents.
			System.out.println("  " + stat.getName() + " = " + stat.getValue(hyed, network));
		}
	}

	/** One hyperevent: an event from the source to each target, all with one interval id. */
	private static LinkedList<Event> hyperevent(EventType type, long time, String id, String source, String... targets) {
		// There is one event per target, so with no targets the list is empty.
		LinkedList<Event> events = new LinkedList<Event>();
		for (String target : targets) {
			events.add(new Event(type, source, target, time, 1.0, id, false));
		}
		return events;
	}
}
