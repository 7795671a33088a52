/*
 * Splits a total length across route entries in proportion to each entry's straight-line span.
 * Each map's "route" string is read as comma-separated coordinates, its two ends go to an inner
 * converter that returns an approximate distance in metres, and the shares are scaled so they add
 * up to the given total.
 */
package com.evrerel.chinamobile.conference.util;

import java.util.ArrayList;
import java.util.HashMap;

public class CalculateDistence {
	private ArrayList<Double> route_dis = new ArrayList<Double>();
	private ArrayList<Double> dis = new ArrayList<Double>();
	
	public ArrayList<Double> CalcuDistence(ArrayList<HashMap<String,String >> aPoints,float distence)
	{
		double sum_dis = 0;
		int i;
		route_dis = new ArrayList<Double>();
		dis = new ArrayList<Double>();
		distCnvter distc= new distCnvter();
		
		for(i = 0;i< aPoints.size();i++)
		{
			String strings = aPoints.get(i).get("route");
			
			if(strings != null)
			{
				String[] sq = strings.split(",");
				double d = distc.getDistance(Double.valueOf(sq[1])
						, Double.valueOf(sq[0]), 
						Double.valueOf(sq[sq.length-2]), 
						Double.valueOf(sq[sq.length-3]));
				
				dis.add(d);
				sum_dis+=d;
			}
			else
			{
				dis.add(0.0);
			}
		}
		
		// Example: spans of 300 and 100 with distence 80 give shares of 60 and 20; an entry with
		// no route gets a share of 0.
		for(i = 0;i<dis.size();i++)
			route_dis.add(distence*dis.get(i)/sum_dis);
		
		return route_dis;
	}

	private class distCnvter {
		private static final double PI = 3.141592653589793;// 圆周率
		private static final double R = 6371229;// 地球的半径

		public double getDistance(double longt1, double lat1, double longt2,
				double lat2) {
			double x, y, out;
			// Flat-earth approximation: degree differences become arc lengths on a sphere of
			// radius R, and the longitude part is shrunk by the cosine of the mean latitude.
			x = (longt2 - longt1) * PI * R
					* Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
			y = (lat2 - lat1) * PI * R / 180;
			out = Math.hypot(x, y);// 用于求直角三角形的斜边，参数是两直角边，利用的是 sqrt(x*x+y*y);
			return out;
		}
	}
}
