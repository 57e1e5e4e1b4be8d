package com.brisavel.brisavel.Registration;

/**
 * Names the shared preferences that hold the signed-in user (id, usertoken, name, phone, email).
 * Every screen reads them; signing in itself is not part of this code.
 */
public class LogIn {
    public static final String login = "login";
}
