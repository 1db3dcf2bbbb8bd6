/*
 * Maps a time between startTime and endTime to one of SIZE ARGB entries in a red to yellow to
 * white table, through indexOf and then getColor.
 */
package pl.norletra.kimwidget.service.lightings.color;

public class ColorRamp {

	public static int SIZE=500;
	private int[][] colors;
	private int[][] overrideColors;
	

	private long startTime, endTime;
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public ColorRamp(long startTime, long endTime) {
		this.colors= new int[SIZE][4];
		this.startTime=startTime;
		this.endTime=endTime;
		initColors();
	}
	
	//	initialize color table
	private void initColors(){
		// 255/(SIZE/2) is 1 in integer math, so green climbs from 0 to 249 over the first half
		// while red stays 255; the second half does the same with blue.
		for(int i=0,v=0;i<SIZE/2;i++){
			colors[i][0]=255;
			colors[i][1]=v;
			colors[i][2]=0;
			v+=255/(SIZE/2);
		}
		for(int i=SIZE/2,v=0;i<(SIZE/2)*2;i++){
			colors[i][0]=255;
			colors[i][1]=255;
			colors[i][2]=v;
			v+=255/(SIZE/2);
		}
		for(int i=0;i<SIZE;i++){
			colors[i][3]=200;
		}
	}

    public int[] getColor(int index) {
    	int[][] lut;
    	if (overrideColors!=null) {
			lut=overrideColors;
		}else
			lut=colors;
    	return new int[]{lut[index][3], lut[index][0], lut[index][1], lut[index][2]};
    }
    
    public int indexOf(long time) {
		long duration = this.endTime-this.startTime;
		if(duration<=0)return 0;
		// Example: start 0, end 1000 and time 500 give 500*499/1000 = 249. Times outside the span
		// give indexes below 0 or above 499.
		return (int) ((time-this.startTime)*(SIZE-1)/duration);
    }
	
}
