/*
 * Process-wide static name, course, address and hobbies strings, shared by every caller in the
 * process.
 */
package com.elrafen.infi.model;

public class ProfileHandling {
    public static String mName;
    public static String course;
    public static String address;
    public static String hobbies;
}
