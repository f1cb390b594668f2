package graphics3d;

/**
 * Counters for memory allocations and frees.
 */
final class CounterSet {
	long bytesAllocated = 0;
	long bytesFreed = 0;
	boolean active = false;
	int allocations = 0;
	int frees = 0;	
	int peak = 0;
	int count = 0;
	
	public CounterSet() {}
}
