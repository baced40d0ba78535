package kn.uni.eventnet.hyper.data.attr.old;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.DirHyperedge;
import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.OrderedDyad;
import kn.uni.eventnet.hyper.data.attr.Attribute;
import kn.uni.eventnet.hyper.data.attr.DyadLevelAttribute;

/**
 * Gives each ordered pair of sources of a directed hyperevent that hyperevent's value, optionally
 * scaled by node attribute sums. The constructor prints an obsolescence notice on every
 * instantiation.
 */
public class DyadLevelAttributeFromDirHypereventSrc extends DyadLevelAttribute{

	public static final String ATTRIBUTE_TYPE_NAME = "DYAD_LEVEL_ATTRIBUTE_FROM_DIR_HYPEREVENT_SRC"; 
	
	private String nodeAttrName;
	
	public DyadLevelAttributeFromDirHypereventSrc(Attribute.ATTRIBUTE_UPDATE_TYPE updateType, String name,
			boolean updatesOnEmptyTimeUnitEvents) {
		super(updateType, name, updatesOnEmptyTimeUnitEvents);
		this.setAttributeTypeName(ATTRIBUTE_TYPE_NAME);
		System.out.println("Use of " + ATTRIBUTE_TYPE_NAME + " is obsolete.");
		System.out.println("Instead use DYAD_LEVEL_ATTRIBUTE_FROM_DHE with endpoint=\"SOURCE\"");
	}
	
	
	public String getNodeAttrName() {
		return nodeAttrName;
	}

	public void setNodeAttrName(String nodeAttrName) {
		this.nodeAttrName = nodeAttrName;
	}

	@Override
	// returns for each ordered pair of sources of a hyperevent the value of that hyperevent
	protected Map<OrderedDyad, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {

		
		HashMap<OrderedDyad, Double> ret = new HashMap<OrderedDyad, Double>();
		
		DirHyperedge hyed = null;
		String evId = null;
		double incr = 0;
		
		// Without nodeAttrName the factor stays 1. With it, the factor starts at 0 with each
		// interval and grows by the node attribute of the source and target of each accepted
		// event of that interval.
		double factor = 1.0;
		if (nodeAttrName != null) {
			factor = 0.0;
		} 
		
		for(Event e : simultaneousEvents) {
			if(e.isEmptyTimeUnitEvent()==false || this.updateOnEmptyTimeUnits()) {
				
				String source = null;
				String target = null;
				
				if (e.getSource() != null && e.getSource().length() > 0) {
					source = e.getSource();
				}
				if (e.getTarget() != null && e.getTarget().length() > 0) {
					target = e.getTarget();
				}
				
				if((e.getType().admitsLoops() || !e.getType().isLoop(source, target)) && 
						eventTypes.containsKey(e.getType().getName()) && source!=null && target!=null) {
				// the event is of relevant type, not filtered out as loop, and has both source and target
				
					
				if (evId == null || !evId.equals(e.getEventIntervalId())) {
						// we take over the event value from the just successfully scanned event interval
						if (hyed != null && !hyed.isEmpty()) {
							// Two sources and no targets are requested; the two sources, in
							// iterator order, form the ordered dyad.
							Iterator<DirHyperedge> it = hyed.getSubHyperedgesOfSize(2,0, false);
							while (it.hasNext()) {
								DirHyperedge subhy = it.next();
								
								// get the two nodes
								Iterator<String> srcIt = subhy.sourcesIterator();
								String u = srcIt.next();
								String v = srcIt.next();
								
								OrderedDyad dyad = new OrderedDyad(u,v);
								
								// With INCREMENT_VALUE_BY, values of several intervals add up;
								// with SET_VALUE_TO the last flushed interval wins.
								if(!ret.containsKey(dyad)) {
									ret.put(dyad, 0.0);
								}
								if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.SET_VALUE_TO)) {
									ret.put(dyad, incr*factor);
								}
								if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY)) {
									ret.put(dyad, ret.get(dyad) + incr*factor);
								}
							}
						}
						
						hyed = new DirHyperedge();
						if (nodeAttrName != null) { factor = 0.0; }
						evId = e.getEventIntervalId();
						
						// incr is fixed by the first accepted event of the interval: its weight,
						// or its counter when a time scale is set, then passed through the type's
						// functions in order.
						incr = e.getWeight();
						if (this.getTimeScaleType(e.getType()) != null) {
							incr = e.getCounter(this.getTimeScaleType(e.getType()));
						}
						
						if (this.eventTypeName2FunctionList.containsKey(e.getType().getName())) {
							for (Function f : this.eventTypeName2FunctionList.get(e.getType().getName())) {
								incr = f.of(incr);
							}
						}
						
					}
					// continue setting up the same hyperedge for sub hyperedges
					hyed.addSource(source);
					hyed.addTarget(target);
					// This runs after any flush triggered by this event, so the event's attribute
					// values count toward the next flush, not the one just done.
					if (nodeAttrName != null) {
					factor += network.getNodeLevelAttributeValue(nodeAttrName, source);
					factor += network.getNodeLevelAttributeValue(nodeAttrName, target);
					}					
					
					
				}
			}
		}
		// also process the last interval
		if (hyed != null && !hyed.isEmpty()) {
			// The loop flushes only on an interval change, so the final interval is flushed here.
			Iterator<DirHyperedge> it = hyed.getSubHyperedgesOfSize(2,0,false);
			while (it.hasNext()) {
				DirHyperedge subhy = it.next();
				
				// get the two nodes
				Iterator<String> srcIt = subhy.sourcesIterator();
				String u = srcIt.next();
				String v = srcIt.next();
				
				OrderedDyad dyad = new OrderedDyad(u,v);
				
				if(!ret.containsKey(dyad)) {
					ret.put(dyad, 0.0);
				}
				if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.SET_VALUE_TO)) {
					ret.put(dyad, incr*factor);
				}
				if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY)) {
					ret.put(dyad, ret.get(dyad) + incr*factor);
				}
			}
			
			return ret;

			
		} else return ret;	

	}

}
