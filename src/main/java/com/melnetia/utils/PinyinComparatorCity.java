package com.melnetia.utils;

import com.melnetia.entity.City;

import java.util.Comparator;

public class PinyinComparatorCity implements Comparator<City> {

	@Override
	public int compare(City o1, City o2) {
		// Names starting with @ sort before all others and names starting with # after all others;
		// otherwise only the first character is compared, and names with the same first character
		// (marker or not) compare equal.
		if (o1.getEname().substring(0, 1).equals(o2.getEname().substring(0, 1))) {
			return 0;
		} else if (o1.getEname().substring(0, 1).equals("@")
				|| o2.getEname().substring(0, 1).equals("#")) {
			return -1;
		} else if (o1.getEname().substring(0, 1).equals("#")
				|| o2.getEname().substring(0, 1).equals("@")) {
			return 1;
		} else {
			return o1.getEname().substring(0, 1).compareTo(
					o2.getEname().substring(0, 1));
		}
	}
}
