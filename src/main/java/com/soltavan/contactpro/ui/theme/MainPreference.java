/*
 * Holds one reassignable static string key, SKIN, set to "ThemeSkin".
 */
package com.soltavan.contactpro.ui.theme;

public class MainPreference {
    public static String SKIN = "ThemeSkin";
}
