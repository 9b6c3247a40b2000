/*
 * Holds one message as five public strings that MessageListAdapter reads directly; it uses
 * profil_foto as an image URL and mesaj as HTML.
 */
package com.renrelix.sozluk.helper;

public class Message {

    public String mesaj_id, kuladi, profil_foto, mesaj, tarih;
    
    public Message() {
    	
    }
    
    public Message(String mesaj_id, String kuladi, String profil_foto, String mesaj, String tarih) {
    	this.mesaj_id = mesaj_id;
    	this.kuladi = kuladi;
    	this.profil_foto = profil_foto;
    	this.mesaj = mesaj;
    	this.tarih = tarih;
    }
    
}
