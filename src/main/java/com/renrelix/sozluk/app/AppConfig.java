package com.renrelix.sozluk.app;

public class AppConfig {
	
	// Server user login url
	public static String URL_LOGIN = "https://dictionary.example/api/?key=android&v=beta&ne=login";
}
