/*
 * Mutable record of three int fields and five string fields, all set by one eight-argument
 * constructor. There is no empty constructor, so every instance starts with each field given a
 * value.
 */
package com.renrelix.sozluk.data;

public class YorumItem {

	/**
	 * Unlike FeedItem, uye_id and entry_sirasi are ints here, so values moved between the two
	 * types need conversion.
	 */
	private int uye_id, entry_id, entry_sirasi;

	/**
	 * derinlik is held as a String, not a number.
	 */
	private String entry, kuladi, uye_foto, tarih, derinlik;

	/**
	 * Parameter order is entry_id, entry_sirasi, uye_id, which differs from the field declaration
	 * order. All three are ints, so a swap compiles silently.
	 */
	public YorumItem(int entry_id, int entry_sirasi, int uye_id, String entry,
			String kuladi, String uye_foto, String tarih, String derinlik) {
		this.entry_id = entry_id;
		this.entry_sirasi = entry_sirasi;
		this.uye_id = uye_id;
		this.entry = entry;
		this.kuladi = kuladi;
		this.uye_foto = uye_foto;
		this.tarih = tarih;
		this.derinlik = derinlik;
	}

	public int getEntry_id() {
		return entry_id;
	}

	public void setEntry_id(int entry_id) {
		this.entry_id = entry_id;
	}

	public int getEntry_sirasi() {
		return entry_sirasi;
	}

	public void setEntry_sirasi(int entry_sirasi) {
		this.entry_sirasi = entry_sirasi;
	}

	public int getUye_id() {
		return uye_id;
	}

	public void setUye_id(int uye_id) {
		this.uye_id = uye_id;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getKuladi() {
		return kuladi;
	}

	public void setKuladi(String kuladi) {
		this.kuladi = kuladi;
	}

	public String getUye_foto() {
		return uye_foto;
	}

	public void setUye_foto(String uye_foto) {
		this.uye_foto = uye_foto;
	}

	public String getTarih() {
		return tarih;
	}

	public void setTarih(String tarih) {
		this.tarih = tarih;
	}

	public String getDerinlik() {
		return derinlik;
	}

	public void setDerinlik(String derinlik) {
		this.derinlik = derinlik;
	}

	/**
	 * Returns entry, so text-based rendering shows that field, or null when it is null.
	 */
	@Override
	public String toString() {
		return entry;
	}

}
