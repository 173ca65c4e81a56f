package com.norlavex.lawus.gp;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's start (start.sh runs main): the manifest's Application, then the launcher activity,
 * under Robolectric, which stands in for the phone. Standard input plays Unity and the screen:
 * a line that is a JSON object goes to MainActivity.onHandleUnityMessage, and every
 * UnitySendMessage is printed as "[unity] ..."; show, click ID, type ID TEXT, back and quit act on
 * the top screen. Toasts and the passport stand-in's codes are printed as they come. It ends on
 * quit or at the end of input. Not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppSession.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        UnityPlayer.unitySide = (gameObject, method, message) -> System.out.println("[unity] " + message);
        AppDriver driver = new AppDriver(System.out);
        MainActivity game = driver.launch();
        System.out.println("[start] ready: a JSON line goes to the Unity bridge; show, click ID, type ID TEXT, back, quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 3);
            try {
                driver.settle(); // the time the player took passes on the phone too
                if (line.trim().startsWith("{")) {
                    game.onHandleUnityMessage(line.trim());
                    driver.settle();
                } else if (words[0].equals("show")) {
                    driver.show(System.out);
                } else if (words[0].equals("click") && words.length > 1) {
                    driver.click(words[1]);
                } else if (words[0].equals("type") && words.length > 2) {
                    driver.type(words[1], words[2]);
                } else if (words[0].equals("back")) {
                    driver.back();
                } else if (!words[0].isEmpty()) {
                    System.out.println("[start] unknown command: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("[start] " + line + ": " + e.getMessage());
            }
        }
        driver.finishAll();
    }
}
