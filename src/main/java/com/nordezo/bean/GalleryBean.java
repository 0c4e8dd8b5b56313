package com.nordezo.bean;

/**
 * advert_id and click_num_a are ints, so they read 0 when unset. The other fields are Strings and
 * read null.
 */
public class GalleryBean {
	private int advert_id;
	private String  advert_title;
	private String advert_image;
	private String  is_show;
	private String advert_content;
	private String advert_url;
	/**
	 * The sort value is a String, so compare it numerically only after parsing; as text, "10"
	 * sorts before "9".
	 */
	private String  advert_sort;
	/**
	 * A String while click_num_a is an int, so the two click counts need different handling when
	 * compared or summed.
	 */
	private String  click_num_i;
	private int click_num_a;
	private String thumb ;
	
	
	
	public void setAdvert_id(int advert_id) {
		this.advert_id = advert_id;
	}
	public void setAdvert_title(String advert_title) {
		this.advert_title = advert_title;
	}
	public void setAdvert_image(String advert_image) {
		this.advert_image = advert_image;
	}
	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}
	public void setAdvert_content(String advert_content) {
		this.advert_content = advert_content;
	}
	public void setAdvert_url(String advert_url) {
		this.advert_url = advert_url;
	}
	public void setAdvert_sort(String advert_sort) {
		this.advert_sort = advert_sort;
	}
	public void setClick_num_i(String click_num_i) {
		this.click_num_i = click_num_i;
	}
	public void setClick_num_a(int click_num_a) {
		this.click_num_a = click_num_a;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public int getAdvert_id() {
		return advert_id;
	}
	public String getAdvert_title() {
		return advert_title;
	}
	public String getAdvert_image() {
		return advert_image;
	}
	public String getIs_show() {
		return is_show;
	}
	public String getAdvert_content() {
		return advert_content;
	}
	public String getAdvert_url() {
		return advert_url;
	}
	public String getAdvert_sort() {
		return advert_sort;
	}
	public String getClick_num_i() {
		return click_num_i;
	}
	public int getClick_num_a() {
		return click_num_a;
	}
	public String getThumb() {
		return thumb;
	}
	 
	 
}
