package e.memeimessage.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Run by Launch (not by surefire: the name does not end in Test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchRun {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String[] args = System.getProperty("launch.args", "").isEmpty() ? new String[0] : System.getProperty("launch.args").split("\n");
        int i = 0;
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (args.length > 0 && !args[0].contains(":")) {
            intent = new Intent().setComponent(new ComponentName(ctx, args[i++]));
            for (; i < args.length && !args[i].contains(":") && args[i].contains("="); i++) {
                String[] kv = args[i].split("=", 2);
                intent.putExtra(kv[0], kv[1]);
            }
        }
        Host host = new Host();
        host.start(intent);
        for (; i < args.length; i++) {
            String[] step = args[i].split(":", 2);
            if (step[0].equals("click")) {
                host.click(step[1]);
            } else if (step[0].equals("tap")) {
                host.tap(step[1]);
            } else if (step[0].equals("wait")) {
                host.pass(Long.parseLong(step[1]));
            } else {
                String[] kv = step[1].split("=", 2);
                host.type(kv[0], kv[1]);
            }
        }
        View decor = host.roots().get(0);
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launched " + host.top().getClass().getName() + ", title: " + host.top().getTitle() + "; screenshot target/launch.png");
        for (String text : host.texts()) {
            System.out.println("  text: " + text);
        }
    }
}
