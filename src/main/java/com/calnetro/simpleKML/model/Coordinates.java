/*
 * Parses a whitespace-separated list of comma-separated numeric tuples into Coordinate objects
 * kept in a list, and joins their string forms again in toString.
 */
package com.calnetro.simpleKML.model;

import java.util.ArrayList;

public class Coordinates {

	private ArrayList<Coordinate> list = new ArrayList<Coordinate>();

	public Coordinates(String s) {
		// Leading whitespace is stripped first so split does not yield an empty first token, which
		// parseDouble would reject.
		String [] coord = s.replaceFirst("^\\s+", "").split("\\s+");
		for (String coordinate : coord) {
			String aux[] = coordinate.split("(?<!\\\\),");
			Double alt = (aux.length > 2) ? Double.parseDouble(aux[2]) : null;
			list.add(new Coordinate(Double.parseDouble(aux[0]), Double.parseDouble(aux[1]), alt));
		}
	}

	public ArrayList<Coordinate> getList() {
		return list;
	}

	public void setList(ArrayList<Coordinate> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		String result = "";
		for (Coordinate c : list) {
			result += c.toString();
		}
		return result;
	}

}
