/*
 * Launches the card screen under Robolectric against the stub server and prints the window title
 * and the fields of the top card. It reuses YuanfenScreenTest.launch, so printing starts only
 * after the first load has hidden the progress bar.
 */
package com.app.yuanfen;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.res.R;
import com.chiemy.cardview.view.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * Starts the app under Robolectric, its host here, against the stub server and prints what the
 * screen shows: mvn -q test -Dtest=YuanfenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class YuanfenLauncher {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(AppServer.PORT);
        try {
            Activity activity = YuanfenScreenTest.launch().get();
            System.out.println("title: " + activity.getTitle());
            View card = ((CardView) activity.findViewById(R.id.cardView1)).getFirstView();
            // The order here is the order in which the fields are printed.
            int[] ids = {R.id.txt_name_age, R.id.txt_age, R.id.txt_album_count, R.id.txt_xingzuo,
                    R.id.txt_job, R.id.txt_height, R.id.txt_location, R.id.txt_province};
            StringBuilder shown = new StringBuilder("top card:");
            for (int id : ids)
                shown.append(' ').append(((TextView) card.findViewById(id)).getText());
            // Appends VIP only when the badge is visible.
            System.out.println(shown.append(card.findViewById(R.id.img_vip).getVisibility()
                    == View.VISIBLE ? " VIP" : ""));
        } finally {
            // Stopped in finally, so a failed launch still frees the fixed port for later runs.
            server.stop();
        }
    }
}
