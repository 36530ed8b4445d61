// Host start, not a test: Robolectric plays Android, the host, here. This starts the app as its users
// do, from the launcher activity with the storage card mounted (a folder under target/), lets the
// start copy the built-in wallpapers, opens the screen it hands on to, prints what that shows and
// saves a picture of it to target/start.png. Run it with the README's start command.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elletra.panpdolphins.AppRun;
import com.elletra.panpdolphins.R;
import com.elletra.panpdolphins.WaitingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.mount(new File("target/sdcard"));
        Activity launcher = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        Intent next = AppRun.nextStarted(launcher);
        Activity screen = AppRun.open(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        TextView desc = screen.findViewById(R.id.tv_img_desc);
        System.out.println(screen.getClass().getSimpleName() + " shows: " + desc.getText());

        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        root.draw(new Canvas(shot)); // the buttons take their own background on their first draw
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/start.png");
    }
}
