/*
 * Orders brands by their letter field, treating a null or empty letter as #. @ sorts before all
 * other letters, # sorts after all others, and the rest follow String.compareTo.
 */
package com.melnetia.utils;

import com.melnetia.entity.Brand;

import java.util.Comparator;

/**
 * 品牌按分组字母排序：@ 在最前，# (或没有字母) 在最后，同一字母的品牌相邻
 */
public class PinyinComparatorBrand implements Comparator<Brand> {

	@Override
	public int compare(Brand o1, Brand o2) {
		String l1 = letter(o1), l2 = letter(o2);
		// Equal letters compare as 0, so a stable sort such as Collections.sort keeps brands
		// within one group in their input order.
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("@") || l2.equals("#")) {
			return -1;
		} else if (l1.equals("#") || l2.equals("@")) {
			return 1;
		} else {
			return l1.compareTo(l2);
		}
	}

	private static String letter(Brand brand) {
		String letter = brand.getLetter();
		return letter == null || letter.equals("") ? "#" : letter;
	}
}
