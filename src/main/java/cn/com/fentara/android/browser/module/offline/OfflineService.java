/*
 * Runs offline article downloads on a background thread, started either by a manual request or by
 * a repeating alarm. startAlarm schedules broadcasts to OfflineAlarmReceiver. onStartCommand reads
 * the cancel and type extras and, unless OfflineDownload.switcher shows a download in progress,
 * takes a partial wake lock and starts an OfflineThread. The thread checks the network and
 * external storage, and for automatic requests also the four-hour interval, before it calls
 * OfflineDownload.downloading(). State passes through static fields: type carries the request kind
 * from onStartCommand to the thread, and the thread's finally block resets type, the
 * OfflineDownload flags and the wake lock.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.NetworkUtils;

import java.util.Date;

public class OfflineService extends Service {

    private static final String TAG = OfflineService.class.getSimpleName();
    
    private boolean cancel;
    
    /** 手动 */
    public static final int HAND = 0x0;
    /** 自动 */
    public static final int AUTO = 0x1;
    /** 请求类型 */
    public static int type;

    /** 时间间隔 */
    public static final long intervalAlarmTime = 10l * 60 * 1000;
    
    /**
     * 4l * 60 * 60 * 1000 = 14,400,000 ms. Suppose each alarm reaches onStartCommand exactly every
     * 10 minutes after creation. At 240 minutes the elapsed time equals this value, which fails
     * the strict greater-than test, so the first automatic download runs at 250 minutes.
     */
    public static final long intervalDownloadTime = 4l * 60 * 60 * 1000;

    /** 取得WakeLock实例 */
    public static PowerManager.WakeLock wakeLock;

    /** 取得WakeLock */
    public static void acquireWakeLock(Context context) {
        // A lock is created and acquired only while the field is null, so repeated calls during
        // one download share a single lock object. PARTIAL_WAKE_LOCK keeps the CPU running while
        // the screen may turn off.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }
    }

    /** 释放WakeLock */
    public static void releaseWakeLock() {
        // The lock is released only while it is held. Clearing the field afterwards lets
        // acquireWakeLock create a fresh lock for the next run.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 开启Alarm监听
     */
    public static void startAlarm(Context context) {
        // Cancelling first removes any alarm registered with an equal PendingIntent (same
        // receiver, request code 0), so calling this again restarts the schedule rather than
        // adding a second one. The first broadcast is due at once because the start time is now,
        // and RTC_WAKEUP wakes the device for each broadcast.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentToFire = new Intent(context, OfflineAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                intentToFire, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
        // 利用AlarmManager来控制定时广播的发送，时间间隔为10分钟
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalAlarmTime,
                pendingIntent);
    }

    private OfflineThread offlineThread = null;

    long currentTime = 0;

    Date currentDate = null;
    
    /** 前一次下载时间 */
    public static long preDownloadTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Config.initWithoutNetwork(this.getApplicationContext());
        // The four-hour automatic interval is measured from service creation, then from the last
        // download.
        preDownloadTime = System.currentTimeMillis();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) { // 如果服务被系统杀掉后，会重走工程，intent为null
            return super.onStartCommand(intent, flags, startId);
        }
        // Any exception while reading the extra drops the request, with no download started or
        // cancelled.
        try {
            cancel = intent.getBooleanExtra("cancel", false);
        } catch (Exception e) {
            e.printStackTrace();
            cancel = false;
            return super.onStartCommand(intent, flags, startId);
        }
        // A cancel request only signals OfflineDownload.cancel(). The running thread's outer
        // finally block later sets OfflineDownload.cancel back to false.
        if (cancel) {
            OfflineDownload.cancel();
            return super.onStartCommand(intent, flags, startId);
        } 
        // 如果下载正在进行中
        if (OfflineDownload.switcher) {
            //从设置页面手动离线下载点击确定的话，提示“正在下载中”
            int requestType = intent.getIntExtra("type", AUTO);
            // While a download runs, only a manual request gets an answer: it sets type to HAND
            // and re-posts the existing download notification under id 0. Automatic requests are
            // ignored until the flag clears.
            if (requestType == HAND) {
                type = requestType;
                Toast.makeText(getApplicationContext(), "正在下载中...", Toast.LENGTH_SHORT).show();
                OfflineDownload.downloadNotificationManager.notify(0, OfflineDownload.downloadNotification);
            }
            return super.onStartCommand(intent, flags, startId);
        } else {
            // A missing type extra counts as AUTO. The wake lock is taken before the thread
            // starts, and the thread's outer finally block releases it on every exit path,
            // including the early returns.
            type = intent.getIntExtra("type", AUTO);
            if (type == HAND) {
                Toast.makeText(this.getApplicationContext(), "准备离线下载文章...",Toast.LENGTH_SHORT).show();
            }
            acquireWakeLock(this);
            offlineThread = new OfflineThread();
            offlineThread.start();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    class OfflineThread extends Thread {

        @Override
        public void run() {
            try {
                // A network state of 0 or unmounted external storage ends the attempt. The return
                // still passes through the outer finally block, which resets the flags and
                // releases the wake lock.
                if(NetworkUtils.getNetworkState(getApplicationContext())==0){
                    return;
                }
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                // These are service fields, so they keep the start time of the latest attempt.
                currentTime = System.currentTimeMillis();
                currentDate = new Date(currentTime);
                PconlineSetting.findNetworkStatus();
                //自动服务的下载间隔时间
                if (type == AUTO
                        && System.currentTimeMillis() - preDownloadTime > intervalDownloadTime) {
                    //后台设置关闭离线下载时不下载
                    if("close_offline".equals(Env.OFFLINE_SETTING)){
                        return;
                    }
                    // An automatic run also skips when switcher is already set, while the manual
                    // branch below does not check it. offlineType is 0 for an automatic run and 1
                    // for a manual one.
                    if (!OfflineDownload.switcher) {
                        OfflineDownload offline = new OfflineDownload(OfflineService.this);
                        offline.offlineType = 0;
                        // Exceptions from the download are printed and swallowed, so the outer
                        // finally block and the preDownloadTime update still run after a failed
                        // download.
                        try {
                            offline.downloading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally{
                            OfflineDownload.switcher = false;
                        }
                    }
                    //手动下载
                } else if (type == HAND) {
                    OfflineDownload offline = new OfflineDownload(OfflineService.this);
                    offline.offlineType = 1;
                    try {
                        offline.downloading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        OfflineDownload.switcher = false;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // These resets run on every path, so the next request starts from AUTO with no
                // pending cancel.
                OfflineDownload.switcher = false;
                OfflineService.type = AUTO;
                OfflineDownload.cancel = false;
                OfflineService.releaseWakeLock();
            }
            // This is reached only after a download. The early returns (no network, no storage,
            // offline closed, not yet due) keep the old time, so the next alarm checks again.
            preDownloadTime = System.currentTimeMillis();
        }
    }
}
