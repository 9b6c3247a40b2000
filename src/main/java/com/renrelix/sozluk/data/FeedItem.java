/*
 * Mutable record for one feed row: an int entry_id plus nine string fields. It is filled either
 * all at once by the ten-argument constructor or field by field through setters after the empty
 * constructor. Nothing is parsed or validated on the way in.
 */
package com.renrelix.sozluk.data;

public class FeedItem {
	
	/**
	 * The only numeric field. It stays 0 when the empty constructor is used.
	 */
	private int entry_id;
	/**
	 * Kept exactly as given and null until set, so fields such as yorum_sayisi or entry_sirasi
	 * must be parsed by the caller before any arithmetic.
	 */
	private String entry_sirasi, entry, kuladi, uye_id, uye_foto, tarih, suku, cugu, yorum_sayisi;
	
	public FeedItem() {
	}
	
	/**
	 * Arguments must follow this order. Nine of them are Strings, so swapping two still compiles
	 * without any error.
	 */
	public FeedItem(int entry_id, String entry_sirasi, String entry, String kuladi, String uye_id,
			String uye_foto, String tarih, String suku, String cugu, String yorum_sayisi)
	{
		this.entry_id = entry_id;
		this.entry_sirasi = entry_sirasi;
		this.entry = entry;
		this.kuladi = kuladi;
		this.uye_id = uye_id;
		this.uye_foto = uye_foto;
		this.tarih = tarih;
		this.suku = suku;
		this.cugu = cugu;
		this.yorum_sayisi = yorum_sayisi;
	}
	
	/**
	 * Accessor names mix camelCase (getEntryId, getEntrySirasi) with underscore names (getUye_id,
	 * getYorum_sayisi), and callers must use them as spelled.
	 */
	public int getEntryId()
	{
		return entry_id;
	}
	
	public void setEntryId(int entry_id)
	{
		this.entry_id = entry_id;
	}
	
	public String getEntrySirasi()
	{
		return entry_sirasi;
	}
	
	public void setEntrySirasi(String entry_sirasi)
	{
		this.entry_sirasi = entry_sirasi;
	}
	
	public String getEntry()
	{
		return entry;
	}
	
	public void setEntry(String entry)
	{
		this.entry = entry;
	}
	
	public String getKuladi()
	{
		return kuladi;
	}
	
	public void setKuladi(String kuladi)
	{
		this.kuladi = kuladi;
	}
	
	public String getUye_id()
	{
		return uye_id;
	}
	
	public void setUye_id(String uye_id)
	{
		this.uye_id = uye_id;
	}

	public String getUye_foto() {
		return uye_foto;
	}

	public void setUye_foto(String uye_foto) {
		this.uye_foto = uye_foto;
	}
	
	public String getTarih()
	{
		return tarih;
	}
	
	public void setTarih(String tarih)
	{
		this.tarih = tarih;
	}
	
	public String getSuku()
	{
		return suku;
	}
	
	public void setSuku(String suku)
	{
		this.suku = suku;
	}
	
	public String getCugu()
	{
		return cugu;
	}
	
	public void setCugu(String cugu)
	{
		this.cugu = cugu;
	}
	
	public String getYorum_sayisi()
	{
		return yorum_sayisi;
	}
	
	public void setYorum_sayisi(String yorum_sayisi)
	{
		this.yorum_sayisi = yorum_sayisi;
	}
}
