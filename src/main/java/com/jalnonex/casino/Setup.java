package com.jalnonex.casino;

/**
 * Static settings read across the app; CustomWebViewClient clears AddedIntro at runtime.
 */
public class Setup extends MainActivity{

/**
* Base URL; the device query string is appended after the trailing '?'
*/
public static String setURL = "http://casino-host.example/freecasino/app/?"; 
public static String setLobby = "gamesindex.php";
public static String setFacebookID = "YOUR_FACEBOOK_APP_ID";
public static Boolean AddedIntro = false;
}
