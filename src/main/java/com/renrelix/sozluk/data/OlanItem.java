/*
 * Mutable holder for three strings, mod, olan and tarih, set by the three-argument constructor or
 * by setters after the empty one.
 */
package com.renrelix.sozluk.data;

public class OlanItem {
	
	private String mod, olan, tarih;
	
	/**
	 * Leaves every field null.
	 */
	public OlanItem()
	{
		
	}
	
	public OlanItem(String mod, String olan, String tarih)
	{
		this.mod = mod;
		this.olan = olan;
		this.tarih = tarih;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getOlan() {
		return olan;
	}

	public void setOlan(String olan) {
		this.olan = olan;
	}

	public String getTarih() {
		return tarih;
	}

	public void setTarih(String tarih) {
		this.tarih = tarih;
	}
}
