/*
 * Holds one title row as public counters and strings that SwipeListAdapter reads directly. The
 * full constructor sets all ten fields. kategori and baslik_kategori_foto may be null, because the
 * adapter handles null for both; baslik_foto must not be null.
 */
package com.renrelix.sozluk.helper;

public class Title {

    public int baslik_id, suku, cugu, entry_sayisi;
    public String baslik, baslik_desc, baslik_foto, baslik_tarih, baslik_kategori_foto, kategori;
    public Title() {
    }

    public Title(int baslik_id, int suku, int cugu, int entry_sayisi, String baslik, String baslik_desc,
            String baslik_foto, String baslik_tarih, String baslik_kategori_foto, String kategori) {
        this.baslik_id = baslik_id;
        this.baslik = baslik;
        this.suku = suku;
        this.cugu = cugu;
        this.entry_sayisi = entry_sayisi;
        this.baslik_desc = baslik_desc;
        this.baslik_foto = baslik_foto;
        this.baslik_tarih = baslik_tarih;
        this.baslik_kategori_foto = baslik_kategori_foto;
        this.kategori = kategori;
    }

}
