package com.evrerel.host;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (./start STEP ...): launches the app as Android's launcher would, then plays the
 * steps given in the system property "steps", separated by blanks:
 * tap:ID, press:TEXT (taps what shows TEXT, such as a list's row), type:ID=TEXT (an underscore in TEXT
 * stands for a blank), back, menu:ITEM_ID, wait:SECONDS, longpress:TEXT, hold:ID=SECONDS, swipe:up or swipe:down;
 * tap:ID#N and type:ID#N=TEXT take the Nth shown view of several with that id; the phone's own: call:NUMBER
 * (a call comes in and is answered), hangup, code:ID (types the code of the last text message or mail into that view);
 * elsewhere (the user logs in on another device).
 * After each step it prints the screen's class and its visible texts and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        File shots = new File(System.getProperty("shots", "shots")).getAbsoluteFile();
        System.out.println("screenshots: " + shots);
        AppHost host = AppHost.launch().waitSeconds(1);
        report(host, 0, "launch", shots);
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            String[] s = step.split(":", 2);
            switch (s[0]) {
                case "tap": host.tap(s[1]); break;
                case "press": host.press(s[1].replace('_', ' ')); break;
                case "type": {
                    String[] kv = s[1].split("=", 2);
                    host.type(kv[0], kv[1].replace('_', ' '));
                    break;
                }
                case "back": host.back(); break;
                case "longpress": host.longPress(s[1].replace('_', ' ')); break;
                case "hold": {
                    String[] kv = s[1].split("=", 2);
                    host.hold(kv[0], Double.parseDouble(kv[1]));
                    break;
                }
                case "swipe": host.swipe("up".equals(s[1])); break;
                case "menu": host.menu(Integer.parseInt(s[1])); break;
                case "wait": host.waitSeconds(Double.parseDouble(s[1])); break;
                case "call": Device.call(host, s[1]); break;
                case "hangup": Device.hangUp(host); break;
                case "elsewhere": host.elsewhere(); break;
                case "code": host.type(s[1], Device.lastCode()); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            host.waitSeconds(0.3);
            report(host, ++n, step, shots);
        }
    }

    private static void report(AppHost host, int n, String step, File shots) throws Exception {
        Activity a = host.current();
        System.out.println("== " + n + " " + step);
        System.out.println("screen: " + (a == null ? "(none)" : a.getClass().getName()));
        System.out.println("texts: " + host.texts());
        if (!Device.overlays().isEmpty()) {
            System.out.println("over the screen: " + Device.overlayTexts());
        }
        for (String sms : Device.newTexts()) {
            System.out.println(sms);
        }
        for (String sms : Device.sentTexts()) {
            System.out.println("sms from the phone to " + sms);
        }
        for (String intent : Device.handedOver()) {
            System.out.println("to an app the phone lacks: " + intent);
        }
        if (a != null) {
            System.out.println("shot: " + host.shot(new File(shots, String.format("%02d.png", n))));
        }
    }
}
