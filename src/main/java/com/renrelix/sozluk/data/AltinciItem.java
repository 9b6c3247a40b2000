/*
 * Plain holder for three strings (altsayfa_adi, icerik_24saat, altsayfa_url), set by the
 * constructor or the setters with no checks or parsing.
 */
package com.renrelix.sozluk.data;

public class AltinciItem {

	private String altsayfa_adi, icerik_24saat, altsayfa_url;

	public AltinciItem(String altsayfa_adi, String icerik_24saat,
			String altsayfa_url) {
		this.altsayfa_adi = altsayfa_adi;
		this.icerik_24saat = icerik_24saat;
		this.altsayfa_url = altsayfa_url;
	}

	public String getAltsayfa_adi() {
		return altsayfa_adi;
	}

	public void setAltsayfa_adi(String altsayfa_adi) {
		this.altsayfa_adi = altsayfa_adi;
	}

	public String getIcerik_24saat() {
		return icerik_24saat;
	}

	public void setIcerik_24saat(String icerik_24saat) {
		this.icerik_24saat = icerik_24saat;
	}

	public String getAltsayfa_url() {
		return altsayfa_url;
	}

	public void setAltsayfa_url(String altsayfa_url) {
		this.altsayfa_url = altsayfa_url;
	}

	/**
	 * Returns altsayfa_adi alone, so anything that shows items through toString displays that
	 * field, and gets null if it was never set.
	 */
	@Override
	public String toString() {
		return altsayfa_adi;
	}

}
