/*
 * Holds a fixed HTML snippet telling the user a notification is unavailable and asking for a
 * refresh.
 */
package com.qualera.gen;

public class Messages {
    public static String unavailableMessage = "<div style='font-family:calibre;font-size:18px;text-align:center;'>" +
            " <p>Notification not available. Please refresh.</p>" +
            " </div>";
}
