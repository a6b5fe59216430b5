/*
 * Stand-in for the phone's URL content handling: on Android a URL's content is its stream (the code
 * casts URL.getContent() to InputStream), where this JVM makes images into AWT image sources. Set
 * once per JVM, before any content is read: for the tests as a JUnit listener (pom.xml), and by
 * the start command.
 */
package ru.bralevan.lovehunter.device;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class UrlContent extends RunListener {

    public static void install() {
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set before in this JVM
        }
    }

    @Override
    public void testRunStarted(Description description) {
        install();
    }
}
