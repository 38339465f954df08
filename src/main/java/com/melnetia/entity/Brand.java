/*
 * Holds one car brand's image, name, id, initial, country and a grouping letter, all set once by
 * the constructor. Getters exist only for the image, name, id and letter, and the list field is
 * never assigned here, so toString always prints it as null.
 */
package com.melnetia.entity;

import java.util.HashMap;
import java.util.List;

public class Brand {
	
	private String brand_img;
	private String brand_name;
	private String brand_id;
	private String brand_letter;
	private String brand_country;
	/**
	 * This is kept separately from brand_letter, although both come straight from constructor
	 * arguments.
	 */
	private String letter;
	private List<HashMap<String, Object>> list;
	
	@Override
	public String toString() {
		return "Brand [brand_img=" + brand_img + ", brand_name=" + brand_name + ", brand_id=" + brand_id
				+ ", brand_letter=" + brand_letter + ", brand_country=" + brand_country + ", letter=" + letter
				+ ", list=" + list + "]";
	}

	public Brand(String brand_img,String brand_name,String brand_id,String brand_letter,String brand_country,String letter){
        this.brand_img = brand_img;
        this.brand_name = brand_name;
        this.brand_id = brand_id;
        this.brand_letter = brand_letter;
        this.brand_country = brand_country;
        this.letter = letter;
    }

	public String getBrand_img() {
		return brand_img;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public String getLetter() {
		return letter;
	}
}
