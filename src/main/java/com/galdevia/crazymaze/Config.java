/*
 * Holds the database address in one public constant.
 */
package com.galdevia.crazymaze;

public class Config {
    // Firebase url
    public static final String FIREBASE_URL = "https://demo-project.example/";

}
