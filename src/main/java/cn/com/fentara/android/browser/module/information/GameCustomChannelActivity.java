package cn.com.fentara.android.browser.module.information;

/** The games app's custom channels: the same screen, on the games channels (app 8). */
public class GameCustomChannelActivity extends CustomChannelActivity {
}
