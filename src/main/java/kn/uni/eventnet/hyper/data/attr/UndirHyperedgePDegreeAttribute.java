package kn.uni.eventnet.hyper.data.attr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kn.uni.eventnet.hyper.data.Event;
import kn.uni.eventnet.hyper.data.EventNetwork;
import kn.uni.eventnet.hyper.data.Function;
import kn.uni.eventnet.hyper.data.UndirHyperedge;

/**
 * For each event (event interval or (non-)empty time unit) in a simultaneous events list we create hyperedges that contain 
 * exactly those event partners (nodes) relevant in the hyperevent. For these a sub hyperedge of fixed size is extracted 
 * and its value increased by the value of the hyperevent. The subhyperedge-size is passed in the constructor of this 
 * attribute. 
 * 
 * So if an event interval consists of sequential events 
 * 
 *   u -> v
 *   u -> w
 *   v -> w
 *   
 * and we use this attribute with p=3, i.e. we consider sub hyperedges of size 3, the example will add value 
 * to the hyperedge H = |u, v, w|. 
 * With p=2 the simultaneous events in the example would add to H1 = |u, v|, H2 = |u, w|, H3=|v, w|
 * 
 * So this allows to count only those simultaneous event partners (sub hyperedges) that are relevant for a given hyperevent. 
 *
 */

public class UndirHyperedgePDegreeAttribute extends UndirHyperedgeAttribute{
	
	/**
	 * The type name under which this attribute is registered; it is passed to setAttributeTypeName
	 * in the constructor.
	 */
	public static final String ATTRIBUTE_TYPE_NAME = "UHE_P_DEGREE_ATTRIBUTE"; 
	
	
	
	private int subHyperedgeSize;
	private EventNetwork.ENDPOINT endpoint; 

	/**
	 * 
	 * @param updateType either set value to attr(e), or += attr(e)
	 * @param name attribute name
	 * @param updateOnEmptyTimeUnitEvents whether empty time unit events are processed
	 * @param subHyperedgeSize size of a sub hyperedge obtained from a given hyperevent
	 * @param endpoint can be either set to null (both source and target of events count), or only SOURCE or TARGET
	 */
	public UndirHyperedgePDegreeAttribute(ATTRIBUTE_UPDATE_TYPE updateType, String name,
			boolean updateOnEmptyTimeUnitEvents, int subHyperedgeSize, EventNetwork.ENDPOINT endpoint) {
		super(updateType, name, updateOnEmptyTimeUnitEvents);
		this.setAttributeTypeName(ATTRIBUTE_TYPE_NAME);
		this.subHyperedgeSize = subHyperedgeSize;
		this.endpoint = endpoint;
	}

	/**
	 * Events are grouped only while consecutive events share an interval id; an id that reappears
	 * after a different one starts a new group and is flushed again. An empty list, or one where
	 * no event passes the filters, yields an empty map.
	 */
	@Override
	// will return for each sub hyperedge of given size the value of the respective hyperevent
	protected Map<UndirHyperedge, Double> getUpdateValues(List<Event> simultaneousEvents, EventNetwork network) {
		
		HashMap<UndirHyperedge, Double> ret = new HashMap<UndirHyperedge, Double>();
		
		UndirHyperedge hyed = null;
		String evId = null;
		double incr = 0;
		
		for(Event e : simultaneousEvents) {
			if(e.isEmptyTimeUnitEvent()==false || this.updateOnEmptyTimeUnits()) {
				
				String source = null;
				String target = null;
				
				if (e.getSource() != null && e.getSource().length() > 0 && 
						(endpoint==null || endpoint==EventNetwork.ENDPOINT.SOURCE)) {
					source = e.getSource();
				}
				if (e.getTarget() != null && e.getTarget().length() > 0 && 
						(endpoint==null || endpoint==EventNetwork.ENDPOINT.TARGET)) {
					target = e.getTarget();
				}
				
				// An event counts only if it is not a filtered loop, its type is registered, and
				// at least one endpoint survives the endpoint and empty-string checks.
				if((e.getType().admitsLoops() || !e.getType().isLoop(source, target)) && 
						eventTypes.containsKey(e.getType().getName()) && (source!=null || target!=null)) {
					// if we have reached a new event, the incr value changes
					if (evId == null || !evId.equals(e.getEventIntervalId())) {
						// we take over the event value from the just successfully scanned event interval
						if (hyed != null && !hyed.isEmpty()) {
							// Flush the finished interval: every sub hyperedge of size
							// subHyperedgeSize gets the interval value. For example, |u, v, w|
							// with size 2 adds incr to |u, v|, |u, w| and |v, w|.
							Iterator<UndirHyperedge> it = hyed.getSubHyperedgesOfSize(subHyperedgeSize);
							while (it.hasNext()) {
								UndirHyperedge subhy = it.next();
								// Seeding zero lets INCREMENT_VALUE_BY sum over intervals; with
								// SET_VALUE_TO a later interval in this list overwrites an earlier
								// one.
								if(!ret.containsKey(subhy)) {
									ret.put(subhy, 0.0);
								}
								if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY)) {
									ret.put(subhy, ret.get(subhy) + incr);
								}
								if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.SET_VALUE_TO)) {
									ret.put(subhy, incr);
								}
							}
						}
						hyed = new UndirHyperedge();
						evId = e.getEventIntervalId();
						
						// incr comes only from the first accepted event of the interval; later
						// events add nodes but never change it. A time scale replaces the weight
						// by the counter, then the type's functions apply in list order, e.g.
						// weight 2 with f, g gives g(f(2)).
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
					if (source != null) {
						hyed.add(source);
					}
					if (target != null) {
						hyed.add(target);
					}
				}
			}
		}
		// also process the last interval
		if (hyed != null && !hyed.isEmpty()) {
			Iterator<UndirHyperedge> it = hyed.getSubHyperedgesOfSize(subHyperedgeSize);
			while (it.hasNext()) {
				UndirHyperedge subhy = it.next();
				if(!ret.containsKey(subhy)) {
					ret.put(subhy, 0.0);
				}
				if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.INCREMENT_VALUE_BY)) {
					ret.put(subhy, ret.get(subhy) + incr);
				}
				if (getUpdateType().equals(ATTRIBUTE_UPDATE_TYPE.SET_VALUE_TO)) {
					ret.put(subhy, incr);
				}
			}
			
			return ret;

			
		} else return ret;
	}

}
