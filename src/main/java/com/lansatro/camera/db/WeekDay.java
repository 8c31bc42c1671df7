/*
 * Holds one weekday's recording schedule as up to three time slots and builds the device command
 * text for that day. Each setPeriodN call turns an hour and minute pair into a quarter-hour slot
 * index, putting the smaller value first and setting the matching period string to null when the
 * slot is empty. getCmd reads those indexes only while the day is checked. It copies them into
 * local arrays, drops empty slots, sorts by start, merges overlapping or touching slots and
 * formats what remains. The stored indexes are never changed by getCmd, so it can be called
 * repeatedly.
 */
package com.lansatro.camera.db;

public class WeekDay{
	private String cmd;
	private String period1;
	private String period2;
	private String period3;
	/**
	 * Slot indexes computed by the setters; start is never above to after a setter runs, and both
	 * stay 0 until their setter is called.
	 */
	private int start1 = 0;
	private int to1 = 0;
	private int start2 = 0;
	private int to2 = 0;
	private int start3 = 0;
	private int to3 = 0;
	private boolean checked = false;
	public boolean open = false;
	
	/**
	 * Raw hour and minute values as passed to the setters, kept public apart from the computed
	 * indexes.
	 */
	public int starthour1 = 0;
	public int starperiod1 = 0;
	public int tohour1 = 0;
	public int toperiod1 = 0;
	
	public int starthour2 = 0;
	public int starperiod2 = 0;
	public int tohour2 = 0;
	public int toperiod2 = 0;
	
	public int starthour3 = 0;
	public int starperiod3 = 0;
	public int tohour3 = 0;
	public int toperiod3 = 0;
	private int weekday;
	
	public WeekDay(int weekday){
		this.weekday = weekday;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Returns "-weekN none" whenever the day is unchecked or every slot is empty; otherwise the
	 * slots are merged first, so the count of ranges printed is 1 to 3. The command is also stored
	 * in cmd.
	 */
	public String getCmd(){
		// Times are in quarter-hour steps, so a slot runs from 0 up to 95 for 23:45 and 100 can
		// mark a slot as unused. Example: two overlapping slots 34~40 and 38~50 become "-week3
		// 34~49": the device's end slot is inclusive, as the schedule screen reads it.
		if(checked){
			int[] starts = {start1,start2,start3};
			int[] ends = {to1,to2,to3};
			// Starts at 3 and drops by one for each slot that is removed, either because it is
			// empty or because it is merged into another; the switch below then prints exactly
			// that many leading slots.
			int count = 3;
			//根据起止时间相同的时间段
			for(int i=0;i<starts.length;i++){
				// An empty slot gets 100 at both ends, so it sorts after every real slot and drops
				// out of the first count entries.
				if(starts[i] == ends[i]){
					starts[i] = 100;
					ends[i] = 100;
					count--;
				}
			}
			//大小有序，起止时间小的在前
			for(int i=0;i<starts.length;i++){
				if(starts[i] > ends[i]){
					int temp = starts[i];
					starts[i] = ends[i];
					ends[i] = temp;
				}
			}
			//起始时间大小有序
			sortByStart(starts, ends);
			
			//重复情况
			for(int i=0;i<starts.length-1;i++){
				// Compares slot i with each later slot. Example: 32~36, 34~40 and an empty slot.
				// After sorting they are 32, 34, 100. Since 36 >= 34 and 36 < 40, slot 0 becomes
				// 32~40, slot 1 is blanked and count goes to 2. Slot 2 starts at 100, which lies
				// beyond 40, so it is left alone.
				for(int y=i;y<ends.length-1;y++){
					// The >= test also merges slots that only touch, so 34~40 and 40~50 become
					// 34~50.
					if(ends[i] >= starts[y+1]){
						if(ends[i] < ends[y+1] && ends[i] != 100){
							ends[i] = ends[y+1];
							starts[y+1] = 100;
							ends[y+1] = 100;
							count--;
						}
					}
					
					// Covers a later slot lying wholly inside slot i, which is dropped without
					// changing slot i's end.
					if(ends[i] >= starts[y+1]){
						if(ends[i] >= ends[y+1] && ends[i] != 100){
							starts[y+1] = 100;
							ends[y+1] = 100;
							count--;
						}
					}
				}
			}
			
			//合并后再次按起始时间排序
			sortByStart(starts, ends);
			
			// Blanked slots were sorted last, so the first count entries are always the real ones,
			// in start order.
			switch(count){
			case 0:
				this.cmd = "-week"+this.weekday+" none";
				break;
			case 1:
				this.cmd = "-week"+this.weekday+" "+starts[0]+"~"+(ends[0]-1);
				break;
			case 2:
				this.cmd = "-week"+this.weekday+" "+starts[0]+"~"+(ends[0]-1)+","+starts[1]+"~"+(ends[1]-1);
				break;
			case 3:
				this.cmd = "-week"+this.weekday+" "+starts[0]+"~"+(ends[0]-1)+","+starts[1]+"~"+(ends[1]-1)+","+starts[2]+"~"+(ends[2]-1);
				break;
			default:
				break;
			}
		}else{
			this.cmd = "-week"+this.weekday+" none";
		}
		return cmd;
	}

	/** Sorts the slots by start time, moving each end with its start. */
	private static void sortByStart(int[] starts, int[] ends){
		// Exchange sort over three entries, swapping both arrays together so that each start keeps
		// its own end.
		for(int i=0;i<starts.length-1;i++){
			for(int y=i;y<starts.length-1;y++){
				if(starts[i] > starts[y+1]){
					int startTemp = starts[i];
					starts[i] = starts[y+1];
					starts[y+1] = startTemp;
					
					int endTemp = ends[i];
					ends[i] = ends[y+1];
					ends[y+1] = endTemp;
				}
			}
		}
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public String getPeriod1() {
		return period1;
	}

	public void setPeriod1(int starthour1, int starperiod1, int tohour1, int toperiod1) {
		this.starthour1 = starthour1;
		this.starperiod1 = starperiod1;
		this.tohour1 = tohour1;
		this.toperiod1 = toperiod1;
		
		// Converts a time into a quarter-hour index, with minutes rounded down to the quarter.
		// Example: 8:40 gives 8*4 + 40/15 = 32 + 2 = 34.
		this.start1 = starthour1*4+(starperiod1/15);
		this.to1 = tohour1*4+(toperiod1/15);
		if(this.start1 >this.to1){
			int temp = this.start1;
			this.start1 = this.to1;
			this.to1 = temp;
		}
		// Equal ends mean no slot, signalled by a null period; getCmd makes the same test and
		// drops the slot.
		if(this.start1 == this.to1){
			this.period1 = null;
		}else{
			this.period1 = this.start1+"~"+this.to1;
		}
		
	}

	public String getPeriod2() {
		return period2;
	}

	public void setPeriod2(int starthour2, int starperiod2, int tohour2, int toperiod2) {
		this.starthour2 = starthour2;
		this.starperiod2 = starperiod2;
		this.tohour2 = tohour2;
		this.toperiod2 = toperiod2;
		
		this.start2 = starthour2*4+(starperiod2/15);
		this.to2 = tohour2*4+(toperiod2/15);
		if(this.start2 >this.to2){
			int temp = this.start2;
			this.start2 = this.to2;
			this.to2 = temp;
		}
		
		if(this.start2 == this.to2){
			this.period2 = null;
		}else{
			this.period2 = this.start2+"~"+this.to2;
		}
	}

	public String getPeriod3() {
		return period3;
	}

	public void setPeriod3(int starthour3, int starperiod3, int tohour3, int toperiod3) {
		
		this.starthour3 = starthour3;
		this.starperiod3 = starperiod3;
		this.tohour3 = tohour3;
		this.toperiod3 = toperiod3;
		
		this.start3 = starthour3*4+(starperiod3/15);
		this.to3 = tohour3*4+(toperiod3/15);
		
		if(this.start3 >this.to3){
			int temp = this.start3;
			this.start3 = this.to3;
			this.to3 = temp;
		}
		if(this.start3 == this.to3){
			this.period3 = null;
		}else{
			this.period3 = this.start3+"~"+this.to3;
		}
	}
}
