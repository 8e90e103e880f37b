/*
 * main hands the class to JUnitCore so the Robolectric runner builds the Android environment, and
 * run then loops on that thread for good. Each pass drains the main looper, takes over the
 * activity and service starts the app queued, answers any showing access overlay and prints screen
 * text that changed. A daemon thread feeds typed lines into answers, which the agreement prompt
 * reads blocking and the overlay reads without waiting. The shown and asked fields remember what
 * was last printed, so nothing is printed twice.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.EulaActivity;
import com.zebra.ds.webdriver.android.MainActivity;
import com.zebra.ds.webdriver.android.WebDriverService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in its host, Robolectric standing in for Android: MainActivity as a launcher tap
 * starts it, WebDriverService as the system does for startService, and the main looper kept running
 * while the server answers on 127.0.0.1:9100, until Ctrl-C. The EULA and each web origin's access
 * question are answered at the terminal, as a user would tap them. This is the program's start, not
 * a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    // A value given on the command line is kept; only a missing one defaults to the loopback
    // address.
    if (System.getProperty("discovery.broadcast.address") == null) {
      System.setProperty("discovery.broadcast.address", "127.0.0.1");
    }
    // run only leaves its loop by throwing, which makes the run unsuccessful and the exit code 1;
    // the decline path calls System.exit itself.
    System.exit(new JUnitCore().run(AppHost.class).wasSuccessful() ? 0 : 1);
  }

  final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
  final Application app = RuntimeEnvironment.getApplication();
  ServiceController<WebDriverService> service;
  Activity screen;
  String shown = "";
  /**
   * Null means no question is on screen, so the next overlay is printed even if its text matches
   * an earlier one.
   */
  String asked;

  @Test
  public void run() throws Exception {
    Thread terminal = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
        for (String line; (line = in.readLine()) != null; ) {
          // Trimmed and lowercased once here, so every prefix check below works on the same clean
          // input.
          answers.add(line.trim().toLowerCase());
        }
      } catch (Exception e) {
        // no terminal
      }
    });
    terminal.setDaemon(true);
    terminal.start();
    // Overlay drawing is reported as granted before the app starts, so the access overlay window
    // can be added and later found by answerAccessQuestion.
    ShadowSettings.setCanDrawOverlays(true);
    screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    while (true) {
      // Queued main thread work runs first, so any activity or service starts it makes are already
      // pending for the steps that follow.
      shadowOf(Looper.getMainLooper()).idle();
      handOnStartedActivities();
      handOnStartedServices();
      answerAccessQuestion();
      printScreen();
      Thread.sleep(50);
    }
  }

  void handOnStartedActivities() throws Exception {
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (next.getComponent() != null && next.getComponent().getClassName().equals(EulaActivity.class.getName())) {
        Activity eula = Robolectric.buildActivity(EulaActivity.class, next).setup().get();
        System.out.println(texts(eula.findViewById(android.R.id.content)) + "\nAccept the agreement? (accept/decline)");
        // Blocks until a line is typed; only a line starting with a accepts, so accept or a
        // accepts while decline or an empty line declines.
        boolean accept = answers.take().startsWith("a");
        eula.findViewById(accept ? R.id.eulaAccept : R.id.eulaDecline).performClick();
        if (!accept) {
          System.out.println("Declined: the app closes.");
          System.exit(0);
        }
      } else if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
        screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
      } else {
        // Any other start, such as a view intent opening a web page, is only reported with its
        // data URI.
        System.out.println("The app opens " + next.getData());
      }
    }
  }

  void handOnStartedServices() {
    // Only the first start builds and creates the service, as onCreate runs once per service;
    // every start, that one included, reaches onStartCommand, always with start id 1.
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      if (service == null) {
        service = Robolectric.buildService(WebDriverService.class, next).create();
        System.out.println("Serving on 127.0.0.1:9100 (Ctrl-C stops)");
      }
      service.withIntent(next).startCommand(0, 1);
    }
  }

  /** The access overlay's question, printed when its text changes and answered with the next line typed. */
  void answerAccessQuestion() {
    WindowManager wm = (WindowManager) app.getSystemService(WindowManager.class);
    View overlay = null;
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
      if (view.getVisibility() == View.VISIBLE && view.findViewById(R.id.allow_button) != null) {
        overlay = view;
      }
    }
    if (overlay == null) {
      // Forgetting the question lets the same one print again the next time an overlay appears.
      asked = null;
      return;
    }
    TextView allow = overlay.findViewById(R.id.allow_button);
    TextView deny = overlay.findViewById(R.id.deny_button);
    String question = texts(overlay.findViewById(R.id.domain_text)) + "(" + allow.getText() + "/" + deny.getText() + ")";
    if (!question.equals(asked)) {
      asked = question;
      System.out.println(question);
    }
    // poll does not block, so the looper keeps running while no answer has been typed.
    String answer = answers.poll();
    // An answer starting with the first letter of the allow label clicks allow, anything else
    // deny; if the label reads Allow, typing allow or a allows.
    if (answer != null) {
      (answer.startsWith(allow.getText().toString().toLowerCase().substring(0, 1)) ? allow : deny).performClick();
    }
  }

  void printScreen() {
    if (screen == null || screen.isFinishing() || screen.getWindow() == null) {
      return;
    }
    String now = texts(screen.getWindow().getDecorView());
    if (!now.equals(shown)) {
      shown = now;
      System.out.println("--- " + screen.getClass().getSimpleName() + " shows:\n" + now);
    }
  }

  /**
   * Walks the tree depth first; a view that is not visible hides its whole subtree, and each
   * TextView with text, buttons included, adds one line.
   */
  static String texts(View view) {
    StringBuilder out = new StringBuilder();
    if (view.getVisibility() != View.VISIBLE) {
      return "";
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out.toString();
  }
}
