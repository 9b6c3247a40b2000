/*
 * Mutable holder for one record made of an id, a yeni flag, a tip and a metin. It is filled either
 * by the four-argument constructor or by setters after the empty constructor.
 */
package com.renrelix.sozluk.data;

public class BildirimItem {
	
	private String bildirim_id, tip, metin;
	/**
	 * Boxed Boolean, so it is null until set. Unboxing getYeni() into a primitive boolean then
	 * throws NullPointerException.
	 */
	private Boolean yeni;
	
	public BildirimItem()
	{
		
	}
	
	public BildirimItem(String bildirim_id, Boolean yeni, String tip, String metin)
	{
		this.bildirim_id = bildirim_id;
		this.yeni = yeni;
		this.tip = tip;
		this.metin = metin;
	}

	public String getBildirim_id() {
		return bildirim_id;
	}

	public void setBildirim_id(String bildirim_id) {
		this.bildirim_id = bildirim_id;
	}

	public Boolean getYeni() {
		return yeni;
	}

	public void setYeni(Boolean yeni) {
		this.yeni = yeni;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getMetin() {
		return metin;
	}

	public void setMetin(String metin) {
		this.metin = metin;
	}

}
